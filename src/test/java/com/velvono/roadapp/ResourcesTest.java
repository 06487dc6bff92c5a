/*
 * Reflects over the generated R classes to check resources two ways. Each layout name is turned
 * into its view binding class name and inflated under the app theme. Each resource id is resolved
 * back to its name, which must match the field it came from. A missing binding class, a failed
 * inflate or a mismatched id fails the test.
 */
package com.velvono.roadapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** 资源：每个布局可在应用主题下填充并由提交的绑定类绑定；R.java 的每个 id 指向同名资源。 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyLayoutInflatesAndBindsUnderAppTheme() throws Exception {
        // The themed wrapper supplies the theme attributes that layouts reference while inflating.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(context, R.style.Theme_WQuanXianTong));
        for (Field f : R.layout.class.getFields()) {
            StringBuilder name = new StringBuilder("com.velvono.roadapp.databinding.");
            // Converts snake_case to PascalCase, so content_register becomes ContentRegister and
            // then ContentRegisterBinding.
            for (String part : f.getName().split("_")) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            Class<?> binding = Class.forName(name.append("Binding").toString());
            // The static inflate(LayoutInflater) method is invoked with a null receiver.
            ViewBinding b = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class)
                    .invoke(null, inflater);
            assertNotNull(f.getName(), b.getRoot());
        }
    }

    @Test
    public void everyCommittedIdNamesItsResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                // Style names use dots in resources but underscores in R, so style fields are
                // converted back; Theme_WQuanXianTong becomes Theme.WQuanXianTong.
                String expected = type.getSimpleName().equals("style")
                        ? f.getName().replace('_', '.') : f.getName();
                // The expected name follows the package:type/name form that getResourceName
                // returns.
                assertEquals(context.getPackageName() + ":" + type.getSimpleName() + "/" + expected,
                        context.getResources().getResourceName(f.getInt(null)));
            }
        }
    }
}
