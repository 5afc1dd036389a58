package com.tallatix.java.sdk.impl.api.stationmanager;
