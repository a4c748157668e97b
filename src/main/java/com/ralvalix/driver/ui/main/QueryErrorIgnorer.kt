/*
 * Accepts a Throwable and ignores it, so errors sent here vanish.
 */
package com.ralvalix.driver.ui.main

import unnamed.ValueConsumer

object QueryErrorIgnorer : ValueConsumer<Throwable?> {
    override fun accept(throwable: Throwable?) {}
}
