/*
 * Provides an empty implementation of the Marker interface, with no members.
 */
package com.bytedance.game.geditor.model

class MarkerImpl : Marker
