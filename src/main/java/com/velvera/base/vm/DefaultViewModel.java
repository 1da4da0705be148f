package com.velvera.base.vm;

import androidx.lifecycle.ViewModel;

/**
 * View model for screens that keep no state of their own.
 */
public class DefaultViewModel extends ViewModel {
}
