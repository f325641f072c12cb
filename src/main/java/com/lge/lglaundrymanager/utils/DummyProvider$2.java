/*
 * Gson type token that captures NotificationModel as a runtime type.
 */
package com.lge.lglaundrymanager.utils;

import com.google.gson.reflect.TypeToken;
import com.lge.lglaundrymanager.model.NotificationModel;

class DummyProvider$2
      extends TypeToken<NotificationModel>
{}
