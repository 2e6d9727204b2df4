/*
 * A JPush JCommonService subclass with no overrides, so all of its behaviour is inherited.
 */
package com.seldarel.nabel.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
