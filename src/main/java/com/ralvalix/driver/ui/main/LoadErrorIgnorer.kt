/*
 * Accepts a Throwable and does nothing, discarding any error passed in.
 */
package com.ralvalix.driver.ui.main

import unnamed.ValueConsumer

object LoadErrorIgnorer : ValueConsumer<Throwable?> {
    override fun accept(throwable: Throwable?) {}
}
