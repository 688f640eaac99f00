@file:JvmName("TutorialFragmentKt")

package cz.pritanex.pritanex.fragment

/**
 * Bundle key shared by newInstance and onCreate; both must use this same constant.
 */
internal const val ARG_POS = "pos"
