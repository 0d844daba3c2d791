package com.syrino.android.views.component.content.feed
