/*
 * Posted by GrantCallback to run the follow-up request for its grantedList, routing results
 * through FollowUpRequestHandler and ResultCallback.
 */
package com.evvavio.permission;

class RequestRunnable implements Runnable {

        final GrantCallback outer;

        RequestRunnable(GrantCallback outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            PermissionRequestFragment.request(outer.activity, outer.grantedList, new FollowUpRequestHandler(this), new ResultCallback(this));
        }
    }
