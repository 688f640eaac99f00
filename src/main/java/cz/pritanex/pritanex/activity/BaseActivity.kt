/*
 * A base activity that takes its locale handling from LocaleAwareCompatActivity.
 */
package cz.pritanex.pritanex.activity

import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

abstract class BaseActivity : LocaleAwareCompatActivity()
