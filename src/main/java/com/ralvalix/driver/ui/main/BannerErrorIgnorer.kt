/*
 * Accepts a Throwable and discards it, so errors routed here are dropped.
 */
package com.ralvalix.driver.ui.main

import unnamed.ValueConsumer

object BannerErrorIgnorer : ValueConsumer<Throwable?> {
    override fun accept(throwable: Throwable?) {}
}
