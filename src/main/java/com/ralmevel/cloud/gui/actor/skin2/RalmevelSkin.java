/*
 * Extends the libGDX Skin so that JSON style entries can inherit values from styles of the same
 * name registered under their ancestor classes. The loader replaces the top-level Skin serializer.
 * Each top-level key is read as a class name, and each child entry is read and added to this skin
 * under its name. For classes that descend from BaseStyle, the instance is first filled from each
 * ancestor class's same-named style, or that class's default. Its own JSON fields are then read on
 * top. Ancestor styles must therefore be added earlier in the JSON than the styles that derive
 * from them.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.util.Collections;
import java.util.Stack;

public class RalmevelSkin extends Skin {
	public RalmevelSkin() {
		super();
	}

	public RalmevelSkin(FileHandle skinFile) {
		super(skinFile);
	}

	public RalmevelSkin(FileHandle skinFile, TextureAtlas atlas) {
		super(skinFile, atlas);
	}

	@Override
	protected Json getJsonLoader(final FileHandle skinFile) {
		Json json = super.getJsonLoader(skinFile);

		// Only the top-level Skin object uses this serializer; the serializers that super's loader
		// set for other types stay in effect.
		json.setSerializer(Skin.class, new Json.ReadOnlySerializer<Skin>() {
			public Skin read (Json json, JsonValue typeToValueMap, Class ignored) {
				for (JsonValue valueMap = typeToValueMap.child; valueMap != null; valueMap = valueMap.next) {
					try {
						// Each top-level key must be a fully qualified class name; a name that
						// cannot be resolved aborts loading as a SerializationException.
						Class type = ClassReflection.forName(valueMap.name());
						readNamedObjects(json, type, valueMap);
					} catch (ReflectionException ex) {
						throw new SerializationException(ex);
					}
				}
				// Returns the outer skin rather than a new one, so every entry read above ends up
				// registered in this instance.
				return RalmevelSkin.this;
			}

			// Walks the superclass chain starting at value itself, so a class counts as its own
			// match; interfaces are never checked.
			private boolean isClass(Class value,Class candidate){
				Class testedClass = value;
				do{
					if(testedClass == candidate){
						return true;
					}
				}while((testedClass = testedClass.getSuperclass()) != null);
				return false;
			}
			private void readNamedObjects(Json json, Class type, JsonValue valueMap) {
				Class addType = type;
				// TintedDrawable entries are read as TintedDrawable but registered under Drawable,
				// so ordinary drawable lookups by name find them.
				if (addType == TintedDrawable.class) addType = Drawable.class;

				for (JsonValue valueEntry = valueMap.child; valueEntry != null; valueEntry = valueEntry.next) {
					try {
						if(isClass(type, BaseStyle.class)){
							// Style classes need an accessible no-argument constructor because
							// they are created reflectively here.
							BaseStyle resource = (BaseStyle) addType.newInstance();
							resource = fillStyleWithParents(valueEntry.name(), (Class<? extends BaseStyle>)addType,resource);
							// Fields are read after the ancestor fill, so values given in the
							// entry override inherited ones, and fields it omits keep the
							// inherited values.
							json.readFields(resource, valueEntry);
							RalmevelSkin.this.add(valueEntry.name(), resource, addType);
						}else{
							Object resource = json.readValue(type, valueEntry);
							// Entries that read as null are not registered.
							if(resource != null) RalmevelSkin.this.add(valueEntry.name(), resource, addType);
						}
					} catch (Exception ex) {
						// Any failure, including a missing ancestor style, is reported with the
						// class's simple name and the entry name.
						throw new SerializationException("Error reading " + ClassReflection.getSimpleName(type) + ": " + valueEntry.name(), ex);
					}
				}
			}

			// Applies the styles registered under the same name for each ancestor class, from BaseStyle down.
			private BaseStyle fillStyleWithParents(final String name, Class<? extends BaseStyle> type, BaseStyle baseStyle) throws Exception {
				// BaseStyle itself has no ancestors, so it is returned unfilled.
				if(type != BaseStyle.class){
					Class tempClass = type.getSuperclass();
					Stack<Class> fioneham = new Stack<>();
					// Collects the ancestors from the direct superclass up to, but excluding,
					// BaseStyle; the type itself is not included.
					while(tempClass != BaseStyle.class){
						fioneham.push(tempClass);
						tempClass = tempClass.getSuperclass();
					}
					fioneham.push(BaseStyle.class);
					// The stack iterates in push order, so reversing puts BaseStyle first. For C
					// extends B extends BaseStyle, the stack [B, BaseStyle] becomes [BaseStyle,
					// B], and B's values overwrite BaseStyle's.
					Collections.reverse(fioneham);
					for(Class currentC : fioneham){
						// Each ancestor's style with this name is used, or that class's default
						// when none has the name; if neither exists, the exception is wrapped by
						// the caller.
						baseStyle.fillBase((BaseStyle) RalmevelSkin.this.maybe(name, currentC));
					}
				}
				return baseStyle;
			}

		});
		return json;
	}

	// Falls back to the default resource of the given type when no resource has that name.
	public <T> T maybe(String name, Class<T> tableClass){
		try{
			return get(name, tableClass);
		}catch (GdxRuntimeException e) {
			return get(tableClass);
		}
	}

}
