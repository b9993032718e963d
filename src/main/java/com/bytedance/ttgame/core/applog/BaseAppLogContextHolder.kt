/*
 * One eager instance serves the whole process. init fills it with the agent, and a later init call
 * replaces the agent.
 */
package com.bytedance.ttgame.core.applog

/**
 * Holds the event log's agent, through which network requests get the common parameters.
 */
class BaseAppLogContextHolder private constructor() {

    interface TeaAgentContext {
        fun addCommonParams(url: String?, isApi: Boolean): String
    }

    /**
     * Volatile so that an agent set on one thread is visible to fetchTeaAgent on any other thread.
     */
    @Volatile
    private var teaAgent: TeaAgentContext? = null

    fun init(agent: TeaAgentContext) {
        teaAgent = agent
    }

    /** Throws before init: nothing can add the parameters then. */
    fun fetchTeaAgent(): TeaAgentContext = teaAgent ?: throw IllegalStateException("BaseAppLogContextHolder is not initialized")

    companion object {
        private val instance = BaseAppLogContextHolder()

        @JvmStatic
        fun getInstance(): BaseAppLogContextHolder = instance
    }
}
