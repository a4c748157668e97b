/*
 * Accepts a Throwable and ignores it, discarding any error handed over.
 */
package com.ralvalix.driver.ui.main

import unnamed.ValueConsumer

object ShareErrorIgnorer : ValueConsumer<Throwable?> {
    override fun accept(throwable: Throwable?) {}
}
