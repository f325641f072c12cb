/*
 * Gson type token that captures NoticeModel as a runtime type.
 */
package com.lge.lglaundrymanager.utils;

import com.google.gson.reflect.TypeToken;
import com.lge.lglaundrymanager.model.NoticeModel;

class DummyProvider$1
      extends TypeToken<NoticeModel>
{}
