/*
 * Declares an empty class with no fields, constructor parameters or methods.
 */
package com.velvivan.signature.fast.loginAndVip.model

class UserEvent
