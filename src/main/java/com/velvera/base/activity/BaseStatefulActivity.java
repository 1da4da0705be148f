package com.velvera.base.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;

/**
 * Base of the app's screens; VM names the screen's view model type. Subclasses set their own
 * content view.
 */
public class BaseStatefulActivity<VM extends ViewModel> extends AppCompatActivity {
}
