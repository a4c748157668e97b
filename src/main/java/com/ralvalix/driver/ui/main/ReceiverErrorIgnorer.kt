/*
 * Accepts a Throwable and does nothing, so routed errors are dropped.
 */
package com.ralvalix.driver.ui.main

import unnamed.ValueConsumer

object ReceiverErrorIgnorer : ValueConsumer<Throwable?> {
    override fun accept(throwable: Throwable?) {}
}
