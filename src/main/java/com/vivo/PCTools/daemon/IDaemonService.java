package com.vivo.PCTools.daemon;

import android.os.IInterface;

/** 
* @ClassName: IDaemonService 
* @Description: 守护进程提供的服务接口
*/
public interface IDaemonService extends IInterface {}
