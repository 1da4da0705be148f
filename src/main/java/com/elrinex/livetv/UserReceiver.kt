/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.elrinex.livetv

class UserReceiver
