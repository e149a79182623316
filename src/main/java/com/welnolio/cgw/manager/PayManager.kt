/*
 * Declares an empty singleton object with no members or state.
 */
package com.welnolio.cgw.manager

object PayManager
