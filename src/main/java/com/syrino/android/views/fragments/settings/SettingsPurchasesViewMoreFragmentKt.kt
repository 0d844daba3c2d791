package com.syrino.android.views.fragments.settings
