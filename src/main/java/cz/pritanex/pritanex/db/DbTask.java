/*
 * Loads one table's list off the main thread and hands it to a listener: doInBackground picks the
 * DbHelper query by comparing cls with the model classes, and onPostExecute reports the outcome.
 */
package cz.pritanex.pritanex.db;

import android.os.AsyncTask;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.Language;

import java.util.List;

public class DbTask<T> extends AsyncTask<Void, Void, List<T>> {

    private final DbHelper helper;
    private final Class<T> cls;
    private final QueryListener<T> listener;

    public DbTask(DbHelper helper, Class<T> cls, QueryListener<T> listener) {
        this.helper = helper;
        this.cls = cls;
        this.listener = listener;
    }

    @Override
    protected List<T> doInBackground(Void... voids) {
        // Class identity chooses the query; for example, Country.class runs getCountries. Any
        // other class yields null, which onPostExecute treats as empty.
        return (List<T>) (
                cls == Language.class ? helper.getLanguages() :
                        cls == Country.class ? helper.getCountries() :
                                cls == Fish.class ? helper.getFish() :
                                        cls == Fishing.class ? helper.getFishings() : null
        );
    }

    @Override
    protected void onPostExecute(List<T> result) {
        if (result == null || result.size() == 0) {
            listener.onEmpty();
        } else {
            listener.onList(result);
        }
    }

    /**
     * Both callbacks run on the thread AsyncTask uses for onPostExecute, the main thread.
     */
    public interface QueryListener<V> {
        void onEmpty();

        void onList(List<V> result);
    }
}
