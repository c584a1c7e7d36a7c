// Stand-in for the Facebook SDK's CallbackManager: it hands the activity result of a sign-in or share screen to the handler registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class CallbackManager
{
	private final Map<Integer, BiConsumer<Integer, Intent>> m_handlers = new HashMap<>();
	
	public void register(int requestCode, BiConsumer<Integer, Intent> handler)
	{
		m_handlers.put(requestCode, handler);
	}
	
	/** True when the result belonged to a registered login or share. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		BiConsumer<Integer, Intent> handler = m_handlers.get(requestCode);
		if (handler != null)
			handler.accept(resultCode, data);
		return handler != null;
	}
	
	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}
}
