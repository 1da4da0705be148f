package com.chat.cling;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

/**
 * The UPnP service DLNAManager binds to; its binder is the AndroidUpnpService.
 */
public class ClingUpnpService extends AndroidUpnpServiceImpl {
}
