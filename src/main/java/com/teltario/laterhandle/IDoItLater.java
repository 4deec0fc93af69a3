/*
 * Shared entry points for animating alone or animating and then saving a later task.
 */
package com.teltario.laterhandle;

import android.content.Intent;
import android.os.Bundle;

interface IDoItLater {
	boolean sendToLater(Bundle conditionBundle, Intent callbackIntent);

	boolean playAnimation();
	
}
