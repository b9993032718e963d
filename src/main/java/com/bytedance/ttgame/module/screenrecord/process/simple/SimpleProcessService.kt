/*
 * Provides the simple video-processing entry points (clip, clip-and-concatenate, stickers,
 * background music, light processing, asset info) and the pause, resume and delete controls for
 * the tasks they start. Every public method except indieInit reports entry and exit to
 * ModuleApiMonitor around its work, so an overload that calls another overload produces nested
 * report pairs. Task-creating methods go through initTask, which prepares the storage directories
 * from the context stored by init, builds a SimpleProcessTask with a clock-based id and registers
 * it in the shared SimpleProcessTask.mProcessTaskMap. The caller then sets a type and starts the
 * work, and returns the task's id. The control methods look tasks up by id through
 * SimpleProcessTask.obtainBaseProcessTask, and init or indieInit has to run before the first
 * task-creating call.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.content.Context

import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo
import com.bytedance.ttgame.module.screenrecord.api.Quality
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.StorageManager

/**
 * Keeps only the application context and the monitor as its own state. Task state lives in
 * SimpleProcessTask.mProcessTaskMap and directory state in StorageManager and
 * SimplePostRecordProcessor, all reached through class names, so every instance of this service
 * works on the same tasks and directories.
 */
class SimpleProcessService : ISimpleProcessService {
    /**
     * Stays null until init runs. Each new task's process info receives this value, and initTask
     * dereferences it with !! whenever the directories still need setting up.
     */
    private var mAppContext: Context? = null
    @JvmField
    val moduleApiMonitor: ModuleApiMonitor = ModuleApiMonitor()

    override fun sampleClipVideo(videoPath: String, outputPath: String?, ranges: List<ReplayRangeInfo>, callback: SampleClipResultCallback?): String {
        // The report carries a module tag, the interface and class names, the method name, the
        // parameter type names and the return type name. The type list is the only part that tells
        // the three sampleClipVideo overloads apart in the monitor.
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo",
                arrayOf("java.lang.String", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"),
                "java.lang.String")
        // The result comes from the interface's default body for this overload, not from code in
        // this class. Any task creation or routing it does is defined in ISimpleProcessService.
        val __originalReturn = super<ISimpleProcessService>.sampleClipVideo(videoPath, outputPath, ranges, callback)
        // The enter and exit calls are not wrapped in try/finally, here or in any method below. If
        // the call above throws, the exception leaves without this exit report.
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo",
                arrayOf("java.lang.String", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"),
                "java.lang.String")
        return __originalReturn
    }

    override fun sampleClipVideo(videoPath: String, ranges: List<ReplayRangeInfo>, callback: SampleClipResultCallback?): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo",
                arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"),
                "java.lang.String")
        // This form has no output path, and it also defers to the interface default body. If that
        // body calls one of the overloads overridden here, that overload's own enter and exit
        // reports nest inside these.
        val __originalReturn = super<ISimpleProcessService>.sampleClipVideo(videoPath, ranges, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo",
                arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"),
                "java.lang.String")
        return __originalReturn
    }

    override fun setDebug(debug: Boolean) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "setDebug",
                arrayOf("boolean"),
                "void")
        // Writes a global flag on ReplayManager. The setting therefore applies process-wide, not
        // only to tasks started from this instance.
        ReplayManager.debug = debug
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "setDebug",
                arrayOf("boolean"),
                "void")
    }

    override fun indieInit(context: Context) {
        // Only forwards to init, so the monitor records the call under the name "init" rather than
        // "indieInit".
        init(context)
    }

    override fun init(appContext: Context) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "init",
                arrayOf("android.content.Context"),
                "void")
        // Replaces any earlier context. Tasks created afterwards get the new one, while tasks
        // already built keep the one that was written into their process info.
        mAppContext = appContext
        Util.debugLog("SimpleProcessService init:" + appContext)
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "init",
                arrayOf("android.content.Context"),
                "void")
    }

    override fun sampleProcessVideo(
        videoPath: String,
        ranges: List<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback
    ): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo",
                arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"),
                "java.lang.String")
        // Supplies a null output path and calls the four-argument overload, which in turn supplies
        // zero start and end times and calls the six-argument one. A call here therefore produces
        // three enter reports (3-, 4- and 6-argument) followed by three exit reports in reverse
        // order.
        val __originalReturn = sampleProcessVideo(videoPath, null, ranges, sampleCutResultCallback)
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo",
                arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"),
                "java.lang.String")
        return __originalReturn
    }

    override fun sampleProcessVideo(videoPath: String, outputPath: String?, startTime: Long, endTime: Long, ranges: List<ReplayRangeInfo>, sampleCutResultCallback: SampleCutResultCallback): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo",
                arrayOf("java.lang.String", "java.lang.String", "long", "long", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"),
                "java.lang.String")
        // The task is built and registered in mProcessTaskMap before any processing starts, so it
        // is already in the map while clipAndConcatVideo runs.
        val task = initTask(videoPath, outputPath, startTime, endTime)
        // Cut results reach sampleCutResultCallback from inside the task. Whether that happens
        // before or after this method returns is decided by SimpleProcessTask.
        task.clipAndConcatVideo(ranges, sampleCutResultCallback)
        // The returned mTaskId is the handle a caller passes to pauseTaskWithId, resumeTaskWithId
        // and deleteTaskWithId.
        val __originalReturn = task.mTaskId
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo",
                arrayOf("java.lang.String", "java.lang.String", "long", "long", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"),
                "java.lang.String")
        return __originalReturn
    }

    override fun sampleProcessVideo(
        videoPath: String,
        outputPath: String?,
        ranges: List<ReplayRangeInfo>,
        sampleCutResultCallback: SampleCutResultCallback
    ): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo",
                arrayOf("java.lang.String", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"),
                "java.lang.String")
        // Passes 0 for both startTime and endTime. Through initTask, these zeros become the
        // endTime and startTime values in the task's Config.
        val __originalReturn = sampleProcessVideo(videoPath, outputPath, 0, 0, ranges, sampleCutResultCallback)
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleProcessVideo",
                arrayOf("java.lang.String", "java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"),
                "java.lang.String")
        return __originalReturn
    }
    
    override fun sampleClipVideo(videoPath: String, outputPath: String?, startTime: Long, endTime: Long, ranges: List<ReplayRangeInfo>, callback: SampleClipResultCallback?):
    String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo",
                arrayOf("java.lang.String", "java.lang.String", "long", "long", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"),
                "java.lang.String")
        // Setup is the same as in the six-argument sampleProcessVideo. The only differences are
        // that the task is started with clipVideo and that the callback may be null.
        val task = initTask(videoPath, outputPath, startTime, endTime)
        task.clipVideo(ranges, callback)
        val __originalReturn = task.mTaskId
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "sampleClipVideo",
                arrayOf("java.lang.String", "java.lang.String", "long", "long", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback"),
                "java.lang.String")
        return __originalReturn
    }

    override fun simpleAddSticker(videoPath: String, stickerInfo: List<ISimpleStickerInfo>,
                                  sampleAddStickerCallback: SampleAddStickerCallback, position: Int): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddSticker",
                arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback", "int"),
                "java.lang.String")
        // Only videoPath is given, so initTask's defaults apply: a null outputPath and 0 for
        // startTime and endTime in the task's Config.
        val task = initTask(videoPath)
        // process type code for sticker tasks
        task.mProcessType = 997
        // The process type is assigned before addSticker, so the task already carries it when the
        // sticker work begins.
        task.addSticker(stickerInfo, position, sampleAddStickerCallback)
        val __originalReturn = task.mTaskId
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddSticker",
                arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback", "int"),
                "java.lang.String")
        return __originalReturn
    }

    override fun simpleAddSticker(videoPath: String, stickerInfo: List<ISimpleStickerInfo>,
                                  sampleAddStickerCallback: SampleAddStickerCallback): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddSticker",
                arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback"),
                "java.lang.String")
        // Position 0 is used when the caller gives none. Because the call goes through the
        // four-argument overload, that overload's enter and exit reports nest inside this one's.
        val __originalReturn = simpleAddSticker(videoPath, stickerInfo, sampleAddStickerCallback, 0)
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddSticker",
                arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback"),
                "java.lang.String")
        return __originalReturn
    }

    override fun simpleAddBGM(
        videoInfoList: List<SimpleVideoInfo>,
        bgmInfoList: List<SimpleBGMInfo>,
        outputInfo: SimpleOutputInfo,
        simpleProcessCallback: SimpleProcessCallback
    ): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddBGM",
                arrayOf("java.util.List", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo", "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"),
                "java.lang.String")
        // The sources arrive in videoInfoList and bgmInfoList, and the output settings in
        // outputInfo. The task's own Config therefore keeps a null output path and zero times.
        val task = initTask("")
        // process type code for background-music tasks
        task.mProcessType = 998
        // The type code is already set, so addBGM sees it. The outcome is delivered through
        // simpleProcessCallback, while the method itself returns only the id.
        task.addBGM(videoInfoList, bgmInfoList, outputInfo, simpleProcessCallback)
        val __originalReturn = task.mTaskId
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "simpleAddBGM",
                arrayOf("java.util.List", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo", "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"),
                "java.lang.String")
        return __originalReturn
    }

    override fun assetInfoForType(type: SimpleAssetType, filePath: String): SimpleAssetInfo {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "assetInfoForType",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType", "java.lang.String"),
                "com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo")
        // Answers straight from MediaEditorWorker. It creates no task, touches no directory and
        // reads no field of this service, so nothing is added to mProcessTaskMap.
        val __originalReturn = MediaEditorWorker.assetInfoForType(type, filePath)
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "assetInfoForType",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType", "java.lang.String"),
                "com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo")
        return __originalReturn
    }

    override fun lightProcess(lightProcessInfo: LightProcessInfo, callback: SimpleProcessCallback): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "lightProcess",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo", "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"),
                "java.lang.String")
        // As with simpleAddBGM, all inputs come in lightProcessInfo. The task's Config keeps a
        // null output path and zero start and end times.
        val task = initTask("")
        // process type code for light-process tasks
        task.mProcessType = 999
        // Results go to callback from inside the task; the caller gets back only the id below.
        task.lightProcess(lightProcessInfo, callback)
        val __originalReturn = task.mTaskId
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "lightProcess",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo", "com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback"),
                "java.lang.String")
        return __originalReturn
    }

    /**
     * Shared setup for every task-creating method: it creates the directories lazily, then builds,
     * registers and returns a task that has not started yet. The caller is responsible for setting
     * mProcessType where needed and for starting the work.
     */
    private fun initTask(videoPath: String, outputPath: String? = null, startTime: Long = 0, endTime: Long = 0): SimpleProcessTask {
        // StorageManager is set up first because SimplePostRecordProcessor.initDirs below needs
        // StorageManager.rootDir. Both null checks run on every call, but each initDirs runs only
        // while its root is still null.
        if (StorageManager.rootDir == null) {
            // Throws here if init has not run and the directories do not exist yet. Once both
            // roots are set, later calls skip these branches and never dereference mAppContext.
            StorageManager.initDirs(mAppContext!!)
        }

        if (SimplePostRecordProcessor.rootDir == null) {
            SimplePostRecordProcessor.initDirs(mAppContext!!, StorageManager.rootDir!!)
        }
        // Creates the result directory again if it is missing on this call, even when rootDir is
        // already set. The Boolean returned by mkdirs is not used.
        if (SimplePostRecordProcessor.resultDir != null
                && !SimplePostRecordProcessor.resultDir!!.exists()) {
            SimplePostRecordProcessor.resultDir?.mkdirs()
        }

        // The id is the wall-clock time in milliseconds as a decimal string; for example, a
        // reading of 5000 gives "5000". Two tasks created in the same millisecond get the same id,
        // and the map assignment below then stores the later task under that key.
        val taskId = System.currentTimeMillis().toString()
        // Quality.HIGH, CutMode.SIMPLE and AudioEngineType.UNITY are fixed for every task made
        // here. outputPath, then endTime ahead of startTime, fill Config's positional slots, and
        // the remaining arguments are constants.
        val config = Config(Quality.HIGH, CutMode.SIMPLE, 0, "", AudioEngineType.UNITY, outputPath, endTime, startTime, 0, 0)
        val task = SimpleProcessTask(config, taskId)
        // A fresh ProcessInfo is attached before registration, so the ?. writes below always find
        // it non-null.
        task.mProcessInfo = IProcessTask.ProcessInfo()
        // Registers the task under taskId before the caller starts any work on it.
        SimpleProcessTask.mProcessTaskMap[taskId] = task
        // orgMp4Path receives the path handed in, unchanged.
        task.mProcessInfo?.orgMp4Path = videoPath
        // This can still be null if the directories were set up earlier through another instance
        // while init never ran on this one.
        task.mProcessInfo?.mAppContext = mAppContext
        return task
    }

    override fun pauseTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "pauseTaskWithId",
                arrayOf("java.lang.String"),
                "boolean")
        // The lookup goes by id alone. An id that matches no task takes the null branch below.
        val baseTask = SimpleProcessTask.obtainBaseProcessTask(taskId)
        if (baseTask != null) {
            // Returns whatever pauseProcess reports, so a task that is found can still yield
            // false.
            val __originalReturn = baseTask.pauseProcess()
            moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                    "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "pauseTaskWithId",
                    arrayOf("java.lang.String"),
                    "boolean")
            return __originalReturn
        } else {
            // An unknown id is not treated as an error. It is logged, the exit report is still
            // sent, and false is returned.
            Util.debugLog("call pauseTaskWithTaskId, taskId = " + taskId + " not associate with a task!")
            moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                    "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "pauseTaskWithId",
                    arrayOf("java.lang.String"),
                    "boolean")
            return false
        }
    }

    override fun deleteTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "deleteTaskWithId",
                arrayOf("java.lang.String"),
                "boolean")
        val baseTask = SimpleProcessTask.obtainBaseProcessTask(taskId)
        // also returns the non-null task itself, so run executes only when the lookup gave null.
        // The return false inside run leaves deleteTaskWithId directly, because run is inline.
        baseTask?.also { it.deleteProcess() } ?: run {
            Util.debugLog("call deleteTaskWithTaskId, taskId = " + taskId + " not associate with a task!")
            moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                    "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "deleteTaskWithId",
                    arrayOf("java.lang.String"),
                    "boolean")
            return false
        }
        moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "deleteTaskWithId",
                arrayOf("java.lang.String"),
                "boolean")
        // True only says that a task was found and deleteProcess was called on it. Unlike pause
        // and resume, no result from the task is passed back.
        return true
    }

    override fun resumeTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:simple",
                "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "resumeTaskWithId",
                arrayOf("java.lang.String"),
                "boolean")
        val baseTask = SimpleProcessTask.obtainBaseProcessTask(taskId)
        if (baseTask != null) {
            // Mirrors pauseTaskWithId: the task's resumeProcess result is returned unchanged,
            // including false.
            val __originalReturn = baseTask.resumeProcess()
            moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                    "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "resumeTaskWithId",
                    arrayOf("java.lang.String"),
                    "boolean")
            return __originalReturn
        } else {
            // As with pause, an unknown id is only logged, and false is returned after the exit
            // report.
            Util.debugLog("call resumeTaskWithTaskId, taskId = " + taskId + " not associate with a task!")
            moduleApiMonitor.onApiExit("screenrecord:impl:simple",
                    "com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", "com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService", "resumeTaskWithId",
                    arrayOf("java.lang.String"),
                    "boolean")
            return false
        }
    }
}
