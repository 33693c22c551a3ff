/*
 * Shows a page of attached files as rows of a list panel, under a toggle button, a row of title,
 * count and hint labels, and a menu of file actions. Files come in through addFiles, which builds
 * FileItem records; addFileView then wraps each in a FileItemView, adds it to listContainer and
 * maps it in itemViews, keyed by the FileItem, so that removeItemView can find it again. layout
 * places the parts and sets the page height from the list and menu sizes, and most list changes
 * call it. Clicks are routed through componentClick. While playState is above zero, execute writes
 * the elapsed recording time to the status bar.
 */
package com.calvolia.binary;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.ui.MenuHelper;
import com.calvolia.app.ResourceManager;
import com.calvolia.config.AppConstants;
import com.calvolia.display.DisplayConfig;
import com.calvolia.display.LanguageStore;
import com.calvolia.event.ActionCallback;
import com.calvolia.task.PageTask;
import com.calvolia.task.Task;
import com.calvolia.task.TaskFactory;
import com.calvolia.util.ObjectUtil;
import com.calvolia.util.TickerService;
import com.calvolia.util.TimerListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BinaryPage extends ContainerView implements EditableList,
		ComponentClickListener, ActionCallback, TimerListener {

	final static int ROW_GAP = 1 * DisplayConfig.densityScale;

	/**
	 * Static, so the number is shared by every page. It forms the recording file name basePath +
	 * "audio" + audioIndex + extensionDot + audioFormat, which both the finish and the cancel
	 * paths rebuild.
	 */
	static long audioIndex = 0;

	/**
	 * Space kept between the toggle button and the list or menu below it; it is also used as the
	 * container spacing.
	 */
	private static int margin = 10 * DisplayConfig.densityScale;

	private final static int padding = DisplayConfig.densityScale;

	public static String ACTION_OPEN = "open";

	public static String ACTION_DOWNLOAD = "download";

	public FileItemView bodyView;

	/**
	 * Starts empty in the constructor; the rows this page shows are tracked in listContainer and
	 * itemViews instead.
	 */
	public ArrayList items = null;

	private Hashtable itemViews = null;

	/**
	 * Created by restoreSelection. refreshItems needs it to exist, because it checks the current
	 * selection against it.
	 */
	private ArrayList selectedItems = null;

	/**
	 * Every MenuAction this page puts into the menu, so that clearItems can take them out again.
	 * dispose sets it to null.
	 */
	private ArrayList menuItems = null;

	public boolean openable = true;

	public boolean visible = true;

	public boolean downloadable = false;

	public boolean savable = false;

	public boolean shareable = false;

	public boolean fullscreen = true;

	public boolean locked = true;

	public boolean marked = true;

	public boolean hasMenu = true;

	String title = null;

	// audio player
	String basePath = null;

	String url = null;

	private String path = null;

	private boolean editable = false;

	/**
	 * Any value above zero makes execute show the elapsed time; zero leaves the status bar alone.
	 */
	public byte playState = 0;

	/**
	 * Wall-clock milliseconds that execute measures the elapsed recording time from.
	 */
	long startTime = 0;

	String elapsedText = null;

	private byte mode = 0;

	/**
	 * Reset to viewWidth on each layout.
	 */
	private int pageWidth = DisplayConfig.screenWidth * 95 / 100;

	public Menu menu = null;

	MenuButton leftButton;

	MenuButton rightButton;

	private MenuButton toggleButton;

	private Label titleLabel;

	private Label countLabel;

	private Label hintLabel;

	public ListPanel listContainer;

	public BinaryPage(final int index) {
		super(10, 10);
		backgroundColor = Colors.pageBackground;
		this.borderImage = null;
		backgroundImage = null;

		menuItems = new ArrayList(10);

		items = new ArrayList();
		itemViews = new Hashtable();

		leftButton = new MenuButton(LanguageStore.leftButtonText);
		rightButton = new MenuButton(LanguageStore.cancelRecordText);

		spacing = margin;

		toggleButton = new MenuButton(LanguageStore.attachText);
		toggleButton.setListener(this);

		Object font = MenuHelper.getFont(0, 0, 8);

		titleLabel = new Label();
		titleLabel.setText(LanguageStore.titleText);
		titleLabel.setTextColor(Colors.labelColor);
		titleLabel.setFont(font);
		// All three labels use titleLabel's height, so their bottoms line up with the toggle
		// button's bottom edge.
		titleLabel.setY(toggleButton.getHeight() - titleLabel.getHeight());

		countLabel = new Label();
		countLabel.setText(String.valueOf(0));
		countLabel.setTextColor(Colors.countColor);
		countLabel.setFont(font);
		countLabel.setY(toggleButton.getHeight() - titleLabel.getHeight());

		hintLabel = new Label();
		hintLabel.setText(LanguageStore.hintText);
		hintLabel.setTextColor(Colors.labelColor);
		hintLabel.setFont(font);
		hintLabel.setY(toggleButton.getHeight() - titleLabel.getHeight());

		// pageWidth starts at 95% of the screen width and is reset to viewWidth on every layout.
		titleLabel
				.setX(pageWidth
						- (titleLabel.getWidth() + countLabel.getWidth() + hintLabel
								.getWidth()));

		// The count sits right after the title, and the hint is set flush with the right edge, so
		// the three read as one right-aligned row.
		countLabel.setX(titleLabel.getX() + titleLabel.getWidth());

		hintLabel.setX(pageWidth - hintLabel.getWidth());

		menu = new AttachmentMenu(this);
		menu.initItems();
		menu.setY(toggleButton.getHeight() + margin);

		listContainer = new ListPanel(pageWidth);

		listContainer.setY(toggleButton.getHeight() + margin);

		listContainer.marginTop = padding;
		listContainer.marginBottom = padding;
		listContainer.marginLeft = padding;
		listContainer.marginRight = padding;

		listContainer.setBgColor(Colors.listBackground);
		listContainer.setX(0);

		setWidth(pageWidth);
		// The page height is the list, plus the toggle button, plus the margin between them;
		// layout later adds the menu height as well.
		setHeight(listContainer.getTotalHeight() + toggleButton.getTotalHeight() + margin);

		addChild(menu);

		addChild(toggleButton);
		addChild(titleLabel);
		addChild(countLabel);
		addChild(hintLabel);
		addChild(listContainer);
	}

	/**
	 * Sets up each given MenuAction like the ones addButton creates and records it in menuItems.
	 * layout runs after every single item, not once at the end.
	 */
	private void addButtons(final Menu menu,
			final ArrayList actions) {
		for (int i = 0; i < actions.size(); i++) {
			final MenuAction item = (MenuAction) actions
					.get(i);
			item.setStyle(1);
			item.setHeight(Theme.getInstance().getItemHeight());
			item.setListener(this);
			menu.addItem(item);
			menuItems.add(item);
			layout();
		}
	}

	/**
	 * Does nothing when visible is false, so a disabled action gets no menu entry at all.
	 */
	private void addButton(final Menu menu, final boolean visible,
			final String menuTitle) {
		if (visible) {
			final MenuAction item = new MenuAction();
			item.setStyle(1);
			item.setHeight(Theme.getInstance().getItemHeight());
			item.setListener(this);
			item.setTitle(menuTitle);
			menu.addItem(item);
			menuItems.add(item);
			layout();
		}
	}

	@Override
	public void removeItemAt(final int index) {
		// Index counts the rows of the list panel. Index 0 empties the list. Any other index below
		// the current itemCount keeps the first index non-separator rows and cuts the chain after
		// them. itemCount is recounted over the nodes walked, separators included. A larger index
		// changes nothing but still triggers a relayout.
		if (index == 0) {
			listContainer.clearChildren();
		} else if (index < listContainer.itemCount) {

			listContainer.itemCount = 0;

			int count = 0;

			for (Component current = listContainer.firstChild; current != listContainer.lastChild;) {
				listContainer.itemCount++;
				// separators are counted but never cut at
				if (!(current instanceof Separator)) {
					if (++count == index) {
						// The matched row becomes the new tail, and clearing its next link drops
						// every row after it from the chain.
						listContainer.lastChild = current;
						listContainer.lastChild.next = null;
						break;
					}
				}
				current = current.next;
			}
		}

		relayout();

		if (AppContext.getCurrentView() instanceof InputView) {
			LayoutHelper.refresh((InputView) AppContext.getCurrentView());
		}

		ScreenManager.repaint();
	}

	@Override
	public void insertItem(final int index, final Object object) {
		if (object instanceof ListItem) {
			final ListItem item = (ListItem) object;

			int count = 0;
			for (Component next = listContainer.firstChild; next != null; next = next.next) {
				if (next instanceof Separator) {
					continue;
				}
				// Index counts only non-separator rows of the list panel. A different item at that
				// position takes over its place, size and links. count is bumped before the break so
				// the append branch below is skipped.
				if (index == count) {
					// replace the item at this position
					if (!next.equals(item)) {

						item.setX(next.getX());
						item.setY(next.getY());
						// A replacing item takes the old row's coordinates and the page's inner
						// width; no height change is made here.
						item.setWidth(viewWidth - 2);

						if (listContainer.lastChild.equals(next)) {
							listContainer.lastChild = item;
						}
						if (next.previous != null) {
							item.previous = next.previous;
							next.previous.next = item;
							next.previous = null;
						}

						if (listContainer.firstChild.equals(next)) {
							listContainer.firstChild = item;
						}
						if (next.next != null) {
							item.next = next.next;
							next.next.previous = item;
							next.next = null;
						}
					}
					count++;
					break;
				}
				count++;
			}

			// Reached when index is at or past the last non-separator row. The new item is placed
			// under the list's last row, if any, and the page grows by its height.
			if (index >= count) {
				// append to the end
				if (listContainer.lastChild != null) {
					item.setY(listContainer.lastChild.getY() + listContainer.lastChild.getHeight());
				}
				// An item appended to an empty list keeps whatever Y it already had.
				listContainer.addChild(item);

				item.setX(1);
				item.setWidth(viewWidth - 2);

				// The page grows by the new row's height at once, without waiting for a layout
				// pass.
				setHeight(getHeight() + item.getHeight());

				listContainer.itemCount++;

			}
			// Owner and listener are set on both paths, so a replacing item gets click routing
			// too.
			item.setOwner(this);
			item.setListener(this);

			if (AppContext.getCurrentView() instanceof InputView) {
				LayoutHelper.refresh((InputView) AppContext.getCurrentView());
			}

			ScreenManager.repaint();

		}
	}

	public void addFileView(final FileItem fileItem,
			final ViewTarget target) {

		try {
			// FileUtil.getSize is called on the file that FileUtil.open opens from the path; the
			// result is cast to int.
			fileItem.fileSize = (int) FileUtil.getSize(FileUtil
					.open(fileItem.path));
		} catch (final Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// the view is added even when the file size could not be read
			final FileItemView itemView = new FileItemView(this, getWidth(),
					fileItem, target);

			itemView.setCaption(fileItem.getCaption());

			itemView.styleFlags = fileItem.styleFlags;
			itemView.styleId = fileItem.styleId;

			itemView.buildView();

			// Automatic layout of the panel is switched off before the new row is added.
			listContainer.setAutoLayout(false);

			itemView.measure();
			// The new row is parked off-screen at (-1000, -1000) until something else positions
			// it.
			itemView.setX(-1000);
			itemView.setY(-1000);

			listContainer.addChild(itemView);

			listContainer.itemCount++;

			// Keyed by the FileItem, which is the same object that removeItemView and refreshItems
			// later use to look the view up.
			itemViews.put(fileItem, itemView);

			attachItem(fileItem);
		}
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public boolean onSelect(final Object showInputer,
			final Component item) {
		if (showInputer != null) {
			final InputView showInputer2 = (InputView) showInputer;
		}
		// Always asks removeItemView to purge the given item; the outcome of that removal is the
		// return value.
		return removeItemView(item, true);
	}

	@Override
	public Object collectFiles() {
		final Vector files = new Vector();

		// Only ListPanel children are searched, and only FileItemView rows inside them count;
		// other rows are skipped.
		for (Component current = firstChild; current != null; current = current.next) {
			if (current instanceof ListPanel) {

				for (Component contentView = ((ListPanel) current).firstChild; contentView != null; contentView = contentView.next) {
					if (contentView instanceof FileItemView) {
						final String strs[];
						final FileItem item = ((FileItemView) contentView).fileItem;

						// Items from addFiles are tagged "localization". Their name is taken from
						// PathUtil.displayNameOf(item.path), while other items use fileName.
						boolean isLocal = item.source
								.equals("localization");

						String path;
						if (isLocal) {
							path = PathUtil.displayNameOf(item.path);
						} else {
							path = item.fileName;
						}

						if (path != null
								&& path.startsWith("jsdata:")) {

							// Example: "jsdata:x/y" becomes "jsdata/x/y". The first array slot is
							// then "x/y" (the string after its first 7 characters), and the second
							// is cacheRoot + appId + "/jsdata/x/y".
							path = path.replace(':', '/');
							final String destPath = DisplayConfig.cacheRoot
									+ ResourceManager.appConfig.appId + "/"
									+ path;
							strs = new String[] {
									path.substring("jsdata:".length()), destPath,
									String.valueOf(isLocal) };
						} else {
							strs = new String[] { path, item.path,
									String.valueOf(isLocal) };
						}
						files.addElement(strs);
					}
				}
			}
		}
		// The caller gets null rather than an empty Vector when no file rows exist. Otherwise each
		// element is a String[3]: name, path, and "true" or "false" for local.
		return files.size() == 0 ? null : files;
	}

	@Override
	public void setData(final Object data) {
		super.setData(data);
	}

	public void openFile(String path, final String action) {
		if (path == null) {
			return;
		}

		try {
			PageTask request = null;

			// Internal URLs go to the default target. A ".mscp" path is handed to command 20 with
			// the arguments {path, "true"} and leaves request null, so nothing below runs for it.
			// Any other path gets a request built by ResourceLoader.
			if (ObjectUtil.isInternalUrl(path)) {
				request = TaskFactory
						.createRequest(AppConstants.defaultTarget);
			} else {

				if (path.endsWith(".mscp")) {
					AppContext.getController().commandHandler.processCmd(null,
							(byte) 20, new String[] { path,
									"true" });
				} else {
					request = ResourceLoader.buildRequest(this, path);
				}
			}

			if (request != null) {
				final StringBuffer sb = new StringBuffer();

				// Example: path "a/b" with ACTION_OPEN gives
				// "?action=viewfileremote&url=a/b&do=download". A path that already holds
				// "?action" is used as it is.
				if (path.indexOf("?action") == -1) {
					sb.append("?action=viewfileremote&url=");
					sb.append(path);
				} else {
					sb.append(path);
				}

				// Any non-null action appends do=download. Only ACTION_OPEN also turns off saving
				// and the dialog and asks for the file to be opened after download.
				if (action != null) {
					sb.append('&');
					sb.append("do=");
					sb.append(ACTION_DOWNLOAD);

					if (action.equals(ACTION_OPEN)) {
						request.saveFile = false;
						request.showDialog = false;
						request.openAfterDownload = true;
					}
				}

				request.setUrl(sb.toString());
				AppContext.getController().open(request);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onPointerEvent(final Component button,
			final int step, final int type) {
		// super.onPointerEvent always runs first; the event counts as handled only when the page
		// is also interactive.
		return super.onPointerEvent(button, step, type) && isInteractive();
	}

	public boolean removeItemView(final Component content,
			final boolean needPurge) {
		boolean retValue = false;
		// Only FileItem keys are handled; any other component is ignored and the result is false.
		if (content instanceof FileItem) {
			try {
				final Object item = itemViews
						.remove(content);

				listContainer.removeEntry((ListEntry) item);
				// itemCount drops only when a mapped view was found. The result is true once
				// removal gets this far without an exception.
				if (item != null) {
					listContainer.itemCount--;
				}
				retValue = true;

				layout();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		return retValue;
	}

	@Override
	public void onLoaded(final Object loadingIndicator) {
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	@Override
	public Object addFiles(final Object object) {
		try {
			if (object instanceof String) {
				final String path = (String) object;

				// Takes the part after the last '/'; for a path with no '/', lastIndexOf gives -1,
				// so the whole string becomes the name.
				final String name = path
						.substring(path.lastIndexOf('/') + 1);
				final FileItem item = new FileItem(1);
				item.setName(name);
				item.fileName = name;
				item.remote = false;
				item.source = "localization";
				item.path = (String) object;
				item.modified = false;

				ResourceLoader.fillFileInfo(item, item.path);

				if (item.path != null) {
					// appDirName is put in front only when the path does not already contain it,
					// which keeps it from being added twice.
					if (item.path.indexOf(DisplayConfig.appDirName) == -1) {
						item.setFullPath(DisplayConfig.appDirName
								+ (String) object);
					} else {
						item.setFullPath((String) object);
					}

				}

				addFileView(item, AppContext.getCurrentView());
			} else {
				// Any other non-String object is cast to a FileItem array. Each entry is copied
				// into a fresh local FileItem whose originalPath keeps the entry's path. A failed
				// cast is caught below and printed.
				final FileItem entries[] = (FileItem[]) object;

				if (entries != null) {
					for (int i = 0; i < entries.length; i++) {

						final FileItem item = new FileItem(1);
						item.setName(entries[i].getName());
						item.path = entries[i].path;
						item.fileName = entries[i].fileName;

						ResourceLoader.fillFileInfo(item, item.path);
						item.modified = false;
						item.remote = false;
						item.source = "localization";
						item.originalPath = entries[i].path;

						addFileView(item, AppContext.getCurrentView());

					}
				}
			}

			layout();

			if (getContainerView() instanceof InputView) {
				LayoutHelper.refresh((InputView) getContainerView());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Always null; callers see the added files only through the list.
		return null;
	}

	@Override
	public void componentClick(final Component component, final int x,
			final int y, final int keyCode) {
		if (!isInteractive()) {
			return;
		}

		if (component instanceof MenuAction) {
			final MenuAction action = (MenuAction) component;
			if (action.enabled) {
				releaseFocus();

				// Internal URLs become a PageTask for the default target with the URL set
				// directly; other URLs go through TaskFactory.createForUrl. The action's extra
				// data travels with either task.
				final String path = action.getUrl();

				Task request;
				if (ObjectUtil.isInternalUrl(path)) {
					final PageTask pageRequest = TaskFactory
							.createRequest(AppConstants.defaultTarget);
					pageRequest.setUrl(path);
					request = pageRequest;
				} else {
					request = TaskFactory.createForUrl(path, AppConstants.defaultTarget);
				}
				request.setExtra(action.getExtra());
				AppContext.getController().load(request);
			}
			// The menu is dismissed even when the clicked action is disabled.
			CoreEngine.dismissMenu();
		} else if (component instanceof MenuButton) {
			// MenuButtons are told apart by their text matched against the LanguageStore strings,
			// so two buttons with the same text would act alike.
			final String title = ((MenuButton) component)
					.getText();
			if (title.equals(LanguageStore.finishRecordText)) {
				AppContext.getController().statusBar.dismiss();

				// Stops the timer and the media recording, then adds the recorded file under the
				// same name that stopAudio would delete.
				TickerService.getInstance().remove(this);

				PlatformInfo
						.launchMediaActivity(this, "stop", "audio"
								+ audioIndex + PlatformInfo.extensionDot
								+ PlatformInfo.audioFormat, null);
				addFiles(basePath + "audio" + audioIndex
						+ PlatformInfo.extensionDot
						+ PlatformInfo.audioFormat);

			} else if (title.equals(LanguageStore.cancelRecordText)) {

				stopAudio();

			} else if (title.equals(LanguageStore.attachText)) {

				// The menu is rebuilt from the current openable, downloadable, savable and
				// shareable flags each time the toggle is pressed.
				clearItems();

				addButton(menu, openable, LanguageStore.openText);
				addButton(menu, downloadable, LanguageStore.downloadText);
				addButton(menu, savable, LanguageStore.saveText);
				addButton(menu, shareable, LanguageStore.shareText);

				// The player opens directly only when openable is true, hasMenu is false and the
				// other three flags are false; in every other case the menu is collapsed.
				if (!openable || hasMenu || downloadable || savable
						|| shareable) {
					menu.setExpanded(false);
				} else {
					openPlayer();
				}
			}
		}

	}

	public void setHasMenu(final boolean hasMenu) {
		this.hasMenu = hasMenu;
	}

	@Override
	public void restoreSelection(final Object obj) {
		// The given object must be a Vector or null. Its elements are added to the ones already
		// there, so calling this again piles them up.
		final Vector items = (Vector) obj;

		if (selectedItems == null) {
			selectedItems = new ArrayList();
		}

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				selectedItems.add(items.get(i));
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		if (menuItems != null) {
			menuItems.clear();
			menuItems = null;
		}
	}

	public String getPath() {
		return path;
	}

	public void setEditable(final boolean editable) {
		this.editable = editable;
	}

	@Override
	public void onResize(final int pageType) {
		super.onResize(pageType);
		layout();
	}

	@Override
	public void execute() {
		if (playState > 0) {
			// Example: 3725 seconds gives h = 1, m = 125 / 60 = 2 and s = 125 % 60 = 5, shown as
			// "01:02:05". Hours above 99 are printed with no padding.
			final long duration = (System.currentTimeMillis() - startTime) / 1000;

			final StringBuffer sb = new StringBuffer();
			final long h = duration / 3600;
			final long m = (duration % 3600) / 60;
			final long s = (duration % 3600) % 60;

			if (h < 10) {
				sb.append("0").append(h).append(":");
			} else {
				sb.append(h).append(":");
			}
			if (m < 10) {
				sb.append("0").append(m).append(":");
			} else {
				sb.append(m).append(":");
			}
			if (s < 10) {
				sb.append("0").append(s);
			} else {
				sb.append(s);
			}

			elapsedText = LanguageStore.elapsedPrefix + sb.toString();
			AppContext.getController().statusBar.setTitle(elapsedText);
		}
	}

	/**
	 * Returns 1 and stores the flag when the platform allows caching. Otherwise it returns 2 and
	 * leaves downloadable unchanged; enableSave and enableShare follow the same pattern with their
	 * own platform flags.
	 */
	public byte enableDownload(final boolean downloadable) {
		if (PlatformInfo.cacheEnabled) {
			this.downloadable = downloadable;
			return 1;
		}
		return 2;
	}

	public boolean isEditable() {
		return editable;
	}

	public byte enableSave(final boolean savable) {
		if (PlatformInfo.nativeEnabled) {
			this.savable = savable;
			return 1;
		}
		return 2;
	}

	public void refreshMenu() {

		// The buttons are rebuilt only when none are tracked, and Open is always included here
		// whatever openable says.
		if (menuItems.size() == 0) {
			addButton(menu, true, LanguageStore.openText);
			addButton(menu, downloadable, LanguageStore.downloadText);
			addButton(menu, savable, LanguageStore.saveText);
			addButton(menu, shareable, LanguageStore.shareText);
		}

		// The menu is registered as click and key listener on its dispatcher each time this runs.
		menu.dispatcher.addClickListener(menu);
		menu.dispatcher.addKeyListener(menu);

		countLabel.setText(String.valueOf(listContainer.countItems()));

		// The content height counts only the list and the menu, not the toggle button.
		setContentHeight(listContainer.getTotalHeight() + menu.getHeight());
	}

	public void clearItems() {
		menu.selectedItem = null;

		if (menuItems != null) {
			for (int i = 0; i < menuItems.size(); i++) {
				final MenuAction menu = (MenuAction) menuItems
						.get(i);

				if (menu != null) {
					this.menu.removeItem(menu, true);
					// A removed action that held the menu's focus is cleared, so that focusedItem
					// never points at a detached item.
					if (menu.equals(this.menu.focusedItem)) {
						this.menu.focusedItem = null;
					}
				}
			}
			menuItems.clear();
		}
	}

	public byte enableShare(final boolean shareable) {
		if (PlatformInfo.nativeAccelerated) {
			this.shareable = shareable;
			return 1;
		}
		return 2;
	}

	public void stopAudio() {
		TickerService.getInstance().remove(this);
		AppContext.getController().statusBar.dismiss();
		// Stops the recording, then deletes the partial recording file; a failure to delete is
		// only printed.
		PlatformInfo.launchMediaActivity(this, "stop", "audio", null);
		try {
			final String path = basePath + "audio" + audioIndex
					+ PlatformInfo.extensionDot
					+ PlatformInfo.audioFormat;
			FileUtil.delete(path);
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	public void openPlayer() {
		AppContext.getController().openMediaPanel(this, (byte) 2, null, false, true, null,
				getPath(), isEditable());
	}

	public void layout() {
		// The page takes the current viewWidth on each pass, replacing the 95% screen width set at
		// construction.
		pageWidth = viewWidth;
		setWidth(pageWidth);

		toggleButton.setX(0);
		toggleButton.setY(0);

		// The toggle stays enabled as long as at least one of the four action flags is set.
		if (!openable && !downloadable && !savable && !shareable) {
			toggleButton.setEnabled(false);
		} else {
			toggleButton.setEnabled(true);
		}

		// The count text is refreshed before the labels are placed, so the row is positioned with
		// the new width of the count label.
		countLabel.setText(String.valueOf(listContainer.countItems()));

		titleLabel
				.setX(getInnerWidth()
						- (titleLabel.getWidth() + countLabel.getWidth() + hintLabel
								.getWidth()));

		titleLabel.setY(toggleButton.getHeight() - titleLabel.getHeight());

		countLabel.setX(titleLabel.getX() + titleLabel.getWidth());
		countLabel.setY(toggleButton.getHeight() - titleLabel.getHeight());

		hintLabel.setX(getInnerWidth() - hintLabel.getWidth());
		hintLabel.setY(toggleButton.getHeight() - titleLabel.getHeight());

		listContainer.setY(toggleButton.getHeight() + margin);
		listContainer.setX(0);
		listContainer.onResize(getWidth());
		// The height is set first without the menu; the two lines after this then push the list
		// down and add the menu height.
		setHeight(listContainer.getTotalHeight() + toggleButton.getTotalHeight() + margin);
		// The list sits under the open menu, and the page height takes the menu in.
		listContainer.setY(listContainer.getY() + menu.getHeight());
		setHeight(getHeight() + menu.getHeight());
	}

	public Component getCurrent() {
		return focusedChild;
	}

	public void relayout() {
		layout();
	}

	@Override
	public void setActive(final boolean active) {
		super.setActive(active);
		toggleButton.setActive(active);
	}

	@Override
	public void refreshItems() {
		try {

			// Each selected item missing from selectedItems has its view taken out of the list and
			// its map entry dropped. Items must be FileItems, and the cast exception for any other
			// kind is caught and printed.
			if (selection != null) {
				for (int i = 0; i < selection.size(); i++) {
					final Component item = (Component) selection.get(i);

					// drop the views of items that are no longer selected
					if (!selectedItems.contains(item)) {
						final Object view = itemViews
								.get((FileItem) item);

						listContainer.removeChild((Component) view);

						removeItemView(item, true);
					}
				}
			}

			if (getContainerView() instanceof InputView) {
				LayoutHelper.refresh((InputView) getContainerView());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	public void setFullscreen(final boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	public void setLocked(final boolean locked) {
		this.locked = locked;
	}

	@Override
	public String getType() {
		return "binary";
	}

	public void setMarked(final boolean marked) {
		this.marked = marked;
	}

	@Override
	public String toString() {

		final StringBuffer sb = new StringBuffer();

		// One entry per file row of the list: "BINARY|type|description|name" joined by ':', with
		// empty fields written as a single space.
		for (Component current = listContainer.firstChild; current != null; current = current.next) {
			// A row that is no file (an inserted ListItem) is left out, as in collectFiles.
			if (!(current instanceof FileItemView)) {
				continue;
			}
			final FileItem item = ((FileItemView) current).fileItem;

			sb.append("BINARY");
			sb.append('|');
			// Example: an empty contentType, description "a" and fileName "b.txt" give "BINARY|
			// |a|b.txt".
			sb.append(item.contentType.equals("") ? " " : item.contentType);
			sb.append('|');
			sb.append(item.description.equals("") ? " " : item.description);
			sb.append('|');
			sb.append(ObjectUtil.isEmpty(item.fileName) ? " " : item.fileName);
			sb.append(':');
		}

		if (sb.length() > 0) {
			// Drops the ':' after the last entry; with no file rows the result is an empty string.
			if (sb.charAt(sb.length() - 1) == ':') {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb.toString();
	}
}
