package cz.pritanex.pritanex.fragment

/**
 * Bundle argument key for the id, visible only within this file.
 */
private val ARG_ID = "id"
