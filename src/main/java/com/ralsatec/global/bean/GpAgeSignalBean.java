package com.ralsatec.global.bean;

import com.ralsatec.global.domain.Result;

/**
 * Answer of the age verification (HttpApi.usaAgeVerify) that reports the Google Play age signal;
 * only the result head (code, msg) is read.
 */
public class GpAgeSignalBean extends Result {
}
