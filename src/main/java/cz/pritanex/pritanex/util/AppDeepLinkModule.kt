/*
 * Declares an empty class with no members or behaviour.
 */
package cz.pritanex.pritanex.util

class AppDeepLinkModule
