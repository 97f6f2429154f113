package com.cylanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.cylanor.client.activities.MainActivity;
import com.cylanor.client.activities.PaymentsActivity;
import com.cylanor.client.utils.Config;
import com.cylanor.client.utils.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Config.setRefferalCode("");
        main = Host.loggedIn();
        Backend.waitFor("login parameters", () -> !Config.getRefferalCode().isEmpty());
    }

    private Activity drawer(int position) {
        Host.click(main, "fabMenu");
        ExpandableListView elv = Host.view(main, "elv");
        System.out.println("elv children " + elv.getChildCount() + " count " + elv.getCount());
        View row = elv.getChildAt(position - elv.getFirstVisiblePosition());
        elv.performItemClick(row, position, elv.getItemIdAtPosition(position));
        Backend.idle(0);
        return Host.follow();
    }

    @Test
    public void j30_payments() throws Exception {
        Activity screen = drawer(2);
        assertTrue(String.valueOf(screen), screen instanceof PaymentsActivity);
        Backend.waitFor("payments", () -> Storage.payments != null && Storage.payments.size() == 4);
        Host.click(screen, "btnAddCard");
        Activity add = Host.follow();
        System.out.println("top " + add);
        Host.type(add, "etCreditCardNo", "4111111111111111");
        System.out.println("no=" + ((android.widget.TextView) Host.view(add, "etCreditCardNo")).getText());
        Host.type(add, "etCreditCardExpire1", "12");
        Host.type(add, "etCreditCardExpire2", "30");
        Host.type(add, "etCreditCardCVC2CVV2", "123");
        Host.type(add, "etFirstname", "Demo");
        Host.type(add, "etLastname", "Kunde");
        Host.click(add, "btnAddCard");
        Backend.waitFor("card", () -> Storage.payments.size() == 5 || add.isFinishing());
        Backend.idle(100);
        System.out.println("finishing " + add.isFinishing() + " top " + Host.follow() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
