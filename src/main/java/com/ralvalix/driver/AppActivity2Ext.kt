package com.ralvalix.driver

import unnamed.AppViewModel

/**
 * The location mode every screen requires (LocationUtils: 13 = GPS, with or without network).
 */
fun AppViewModel.getLocationMode(): Int = 13
