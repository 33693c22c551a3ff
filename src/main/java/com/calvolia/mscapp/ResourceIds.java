/*
 * Static table of Android resource identifiers read by field name. The name prefixes drawable, id,
 * layout, color and androidAttr group them by resource type. Each value must equal the ID that the
 * build assigns to the matching resource. A value that no longer matches points at a different
 * resource or at none.
 */
package com.calvolia.mscapp;

/**
 * The fields are public static but not final, so they are not compile-time constants: readers get
 * the current value at run time, and any field can be reassigned.
 */
public class ResourceIds {
	/**
	 * Listed out of numeric order; the field name, not the position in this list, identifies each
	 * value.
	 */
	public static int drawable09 = 2130837513, drawable11 = 2130837521, drawable14 = 2130837524, drawable18 = 2130837528,
	drawable30 = 2130837552, drawable26 = 2130837542, drawable07 = 2130837511, drawable08 = 2130837512,
	drawable0c = 2130837516, drawable0d = 2130837517, drawable0e = 2130837518, drawable15 = 2130837525,
	drawable16 = 2130837526, drawable17 = 2130837527, drawable23 = 2130837539, drawable24 = 2130837540,
	drawable25 = 2130837541, drawable2e = 2130837550, drawable04 = 2130837508, drawable05 = 2130837509,
	drawable00 = 2130837504, drawable01 = 2130837505, drawable02 = 2130837506, drawable03 = 2130837507;
	/**
	 * View ids; any of these that drifts from the build's table makes a lookup by that field miss
	 * its view.
	 */
	public static int id2b = 2131099691, id2c = 2131099692, id2e = 2131099694, id32 = 2131099698, id2d = 2131099693,
	id30 = 2131099696, id28 = 2131099688, id2a = 2131099690, id0a = 2131099658, id0b = 2131099659, id09 = 2131099657,
	id0c = 2131099660, id29 = 2131099689, id43 = 2131099715, id0d = 2131099661, id0f = 2131099663, id0e = 2131099662,
	id36 = 2131099702, id3b = 2131099707, id35 = 2131099701, id39 = 2131099705, id38 = 2131099704, id3c = 2131099708,
	id3a = 2131099706, id34 = 2131099700, id37 = 2131099703, id3d = 2131099709, id3f = 2131099711, id40 = 2131099712,
	id41 = 2131099713, id07 = 2131099655, id01 = 2131099649, id02 = 2131099650, id00 = 2131099648, id05 = 2131099653,
	id03 = 2131099651, id04 = 2131099652, id06 = 2131099654;
	/**
	 * Layout identifiers, plus res7f040000 declared in the same statement.
	 */
	public static int layout0a = 2130903050, layout0e = 2130903054, layout02 = 2130903042, layout04 = 2130903044,
	layout0c = 2130903052, layout01 = 2130903041, layout0b = 2130903051, layout00 = 2130903040, res7f040000 = 2130968576;
	/**
	 * Only two color fields are declared.
	 */
	public static int color04 = 2131034116, color03 = 2131034115;
	/**
	 * These values sit in a much lower range, from 16842871 upward, than the app's own fields,
	 * which start at 2130837504.
	 */
	public static int androidAttr0077 = 16842871, androidAttr0078 = 16842872, androidAttr0287 = 16843399,
	androidAttr007a = 16842874, androidAttr0289 = 16843401, androidAttr0079 = 16842873, androidAttr0288 = 16843400,
	androidAttr020f = 16843279;
	
	/**
	 * This statement and the two below mix drawable, id and layout fields; the prefix of each
	 * name, not the statement it sits in, tells its type.
	 */
	public static int drawable2b = 2130837547, drawable2a = 2130837546, layout0d = 2130903053, id42 = 2131099714,
	drawable0b = 2130837515, drawable0a = 2130837514, layout09 = 2130903049, id23 = 2131099683, id24 = 2131099684,
	id25 = 2131099685, id26 = 2131099686, id27 = 2131099687, id22 = 2131099682, layout05 = 2130903045,
	layout06 = 2130903046, id16 = 2131099670, id1b = 2131099675,
	 id12 = 2131099666, id1a = 2131099674, id14 = 2131099668, drawable22 = 2130837538, drawable20 = 2130837536;
	/**
	 * The id fields here fill the 2131099671 to 2131099680 stretch between the earlier groups.
	 */
	public static int id17 = 2131099671, id18 = 2131099672, id19 = 2131099673, id20 = 2131099680, id1f = 2131099679,
	drawable19 = 2130837529, drawable1a = 2130837530;
	
	/**
	 * Completes the scattered id, drawable and layout entries; each name must stay paired with its
	 * own value.
	 */
	public static int id1c = 2131099676, drawable1d = 2130837533, drawable1c = 2130837532, id10 = 2131099664,
	id11 = 2131099665, layout07 = 2130903047, id1d = 2131099677, layout08 = 2130903048;

	/**
	 * The PhoneBookAdapter row (layout/phonebook_row.xml), pinned in res/values/public.xml:
	 * idItem = 0x7F060044 .. idSectionText = 0x7F060051, drawableAvatarFemale = 0x7F020031 ..
	 * drawableIncoming = 0x7F020034.
	 */
	public static int idItem = 2131099716, idDelete = 2131099717, idAvatar = 2131099718, idName = 2131099719,
	idCompany = 2131099720, idDescription = 2131099721, idPhone = 2131099722, idContent = 2131099723,
	idTitle = 2131099724, idCity = 2131099725, idTime = 2131099726, idDirection = 2131099727,
	idSection = 2131099728, idSectionText = 2131099729, drawableAvatarFemale = 2130837553,
	drawableAvatarDefault = 2130837554, drawableOutgoing = 2130837555, drawableIncoming = 2130837556;
	/**
	 * The launcher icon (drawable/icon.png), pinned in res/values/public.xml: icon = 0x7F020035.
	 */
	public static int icon = 2130837557;
}
