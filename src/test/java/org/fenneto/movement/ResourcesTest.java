/*
 * Checks that every constant in the generated R classes resolves through the app's Resources to a
 * type name and entry name equal to its own class name and field name.
 */
package org.fenneto.movement;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void everyFieldOfRNamesAResourceOfItsTypeAndName() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getClasses()) {
			// Styleable fields hold attribute arrays and indexes rather than resource ids, so they
			// have no type or entry name to compare.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(type.getSimpleName() + "." + field.getName(), type.getSimpleName() + "." + field.getName(),
						resources.getResourceTypeName(id) + "." + resources.getResourceEntryName(id));
			}
		}
	}
}
