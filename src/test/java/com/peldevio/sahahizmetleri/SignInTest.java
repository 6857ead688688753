package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.peldevio.sahahizmetleri.app.ProfileActivity;
import com.peldevio.sahahizmetleri.singleton.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void approvedUserSignsInToProfile() throws Exception {
        Intent next = Backend.signIn("teknisyen2@example.com", "sifre456");
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginManager.isLoggedIn());
    }
}
