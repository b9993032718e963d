/*
 * create takes an API interface class and returns an instance of that same type.
 */
package com.bytedance.ttgame.main.internal.net

/**
 * One client on one server: makes working implementations of the com.bytedance.retrofit2 API
 * interfaces.
 */
interface IRetrofit {
    fun <T> create(service: Class<T>): T
}
