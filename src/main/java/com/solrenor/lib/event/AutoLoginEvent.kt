/*
 * Declares an empty singleton object that has no members or behavior.
 */
package com.solrenor.lib.event

object AutoLoginEvent {

}
