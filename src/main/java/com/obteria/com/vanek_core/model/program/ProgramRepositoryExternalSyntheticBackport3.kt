package com.obteria.com.vanek_core.model.program
