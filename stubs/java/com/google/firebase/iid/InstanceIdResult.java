// Stand-in for Firebase's InstanceIdResult (not served by any registry here): the result of getInstanceId().
package com.google.firebase.iid;

/**
 * Only getToken is declared; Firebase's interface also has getId.
 */
public interface InstanceIdResult {

    String getToken();
}
