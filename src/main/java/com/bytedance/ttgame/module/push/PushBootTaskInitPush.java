/*
 * Boot task that fetches the push service from ModuleManager and calls initPush with the
 * application context, logging the process name first. If no service is found, it only logs that.
 * Its scheduling is given by the overridden values: trigger value 1, Task as its sole dependency,
 * the sub-process names push and pushservice, and run value 0.
 */
package com.bytedance.ttgame.module.push;

import androidx.annotation.Keep;

import com.bytedance.ttgame.library.boot_manager.BootTask;
import com.bytedance.ttgame.library.boot_manager.SubModuleContext;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.push.api.IPushService;
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public class PushBootTaskInitPush extends BootTask {

  public PushBootTaskInitPush(@NotNull SubModuleContext moduleContext) {
    super(moduleContext);
  }

  @Override
  protected int triggerOn() {
    return 1;
  }

  @Override
  protected List<String> dependOns() {
    return Collections.singletonList(Task.class.getName());
  }

  @Nullable
  @Override
  protected List<String> subProcessOns() {
    return Arrays.asList("push", "pushservice");
  }

  @Override
  public int runOn() {
    return 0;
  }

  @Override
  public void init() {
    // The cast assumes the registered IPushService is a PushService; any other implementation
    // would throw ClassCastException here, before the null check runs.
    PushService pushService = (PushService) ModuleManager.INSTANCE.getService(IPushService.class);
    if(pushService != null) {
      PushService.Companion.getLogger().v("gsdk_push_service", ProcessUtils.getProcessName(moduleContext.appContext) + " initPush ");
      pushService.initPush(moduleContext.appContext);
    }else{
      PushService.Companion.getLogger().v("gsdk_push_service", "can not find push service");
    }
  }
}
