/*
 * Starts an activity whose intent action is built from the app's package name, ".activities." and
 * value, with the splash picture passed along as an extra. A BaseFragmentActivity context launches
 * it through startActivityFragment, and any other context uses plain startActivity.
 */
package com.prisaza.dm.android.venuelib.xmlparser.model.sponsoring;

import android.content.Context;
import android.content.Intent;

import com.prisaza.dm.android.venuelib.activities.BaseFragmentActivity;

public class SponsoringAction {

    public void run(Context context, String value, String splash_picture) {

        if (context instanceof BaseFragmentActivity) {
            // For a package p and the value Foo, the action string is p.activities.Foo.
            Intent intent = new Intent(context.getPackageName() + ".activities." + value);
            intent.putExtra("splash_picture", splash_picture);
            ((BaseFragmentActivity) context).startActivityFragment(intent);
        } else {
            Intent intent = new Intent(context.getPackageName() + ".activities." + value);
            intent.putExtra("splash_picture", splash_picture);
            context.startActivity(intent);
        }

    }

}
