/** The app is made when a test first asks for it, so that AppDriver starts each run as a new process does. */
@LazyApplication(LazyLoad.ON)
package com.ralbelio.cloudoa;

import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
