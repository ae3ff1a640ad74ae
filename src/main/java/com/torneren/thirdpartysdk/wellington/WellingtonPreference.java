/*
 * Declares an empty final class with no fields or methods.
 */
package com.torneren.thirdpartysdk.wellington;

public final class  WellingtonPreference {

}
