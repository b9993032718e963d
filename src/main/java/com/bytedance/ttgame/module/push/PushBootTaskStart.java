/*
 * Boot task that looks up the push service and calls startPush with the application context,
 * logging the current process name. If no push service is registered, it logs that instead. It
 * uses the same lookup, Task dependency and run value 0 as the initPush task, but returns trigger
 * value 20 and overrides no sub-process list.
 */
package com.bytedance.ttgame.module.push;

import androidx.annotation.Keep;

import com.bytedance.ttgame.library.boot_manager.BootTask;
import com.bytedance.ttgame.library.boot_manager.SubModuleContext;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.push.api.IPushService;
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 启动push服务
 */
@Keep
public class PushBootTaskStart extends BootTask {

  public PushBootTaskStart(@NotNull SubModuleContext moduleContext) {
    super(moduleContext);
  }

  @Override
  protected int triggerOn() {
    return 20;
  }

  @Override
  protected List<String> dependOns() {
    return Collections.singletonList(Task.class.getName());
  }

  @Override
  public int runOn() {
    return 0;
  }

  @Override
  public void init() {
    PushService pushService = (PushService) ModuleManager.INSTANCE.getService(IPushService.class);
    if(pushService != null) {
      PushService.Companion.getLogger().v("gsdk_push_service", ProcessUtils.getProcessName(moduleContext.appContext) + " startPush ");
      // The same null check and log tag as the initPush task apply, so a missing service is
      // skipped silently apart from the log line.
      pushService.startPush(moduleContext.appContext);
    }else{
      PushService.Companion.getLogger().v("gsdk_push_service", "can not find push service");
    }
  }
}
