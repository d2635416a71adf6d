package com.obteria.com.vanek_core.viewmodel.all
