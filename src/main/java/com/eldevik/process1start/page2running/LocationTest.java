package com.eldevik.process1start.page2running;

/**
 * The type of RunningActivity's unused locationTest field (a mock-location helper); nothing creates
 * one.
 */
class LocationTest {
}
