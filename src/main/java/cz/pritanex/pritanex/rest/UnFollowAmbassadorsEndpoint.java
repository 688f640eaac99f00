/*
 * Describes a POST request to the unfav-all ambassador path whose response body is ignored:
 * execute reports success for every response, whatever its content or HTTP code.
 */
package cz.pritanex.pritanex.rest;

public class UnFollowAmbassadorsEndpoint extends BaseEndpoint {

	public static final String DATA_LANGUAGE = "lang";
	public static final String DATA_HASH = "hash";
	public static final String DATA_USER_ID = "id_user";
	public static final String DATA_OTHER_USER_ID = "id_user_other";

	@Override
	protected String getApiPath() {
		return "/user-ambassador-unfav-all.php";
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public boolean doOutput() {
		return true;
	}

	@Override
	public BaseExecutor getExecutor() {
		return new BaseExecutor() {
			@Override
			ExecuteResult execute(String data, int httpCode) {
				ExecuteResult result = new ExecuteResult();
				result.success = true;
				return result;
			}
		};
	}
}
