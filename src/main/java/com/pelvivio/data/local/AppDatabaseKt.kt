package com.pelvivio.data.local
