/*
 * Declares what a view container must support: showing and hiding, attaching Android views,
 * placing Skin widgets in body, header, footer and back slots, taking ordered data and handlers,
 * geometry, scrolling and lifecycle callbacks. It holds no state or logic, so every behavior and
 * call order comes from implementations.
 */
package app.image;

import android.view.View;

import com.solvavo.api.ui.Skin;

import java.util.LinkedHashMap;

/**
 * Contract for a view container that hosts Skin widgets, data, scrolling and lifecycle hooks.
 */
public interface ContainerView {
  /**
   * Boolean.valueOf returns the shared Boolean.TRUE and Boolean.FALSE instances, so these
   * constants are identical to them.
   */
  public static final Boolean TRUE_VALUE  = Boolean.valueOf(true);
  public static final Boolean FALSE_VALUE = Boolean.valueOf(false);

  // ------------------------------------------------------------------------
  // Container API
  // ------------------------------------------------------------------------
  void setVisible(boolean isVisible);

  void attachView(View view);

  void detachView(View view);

  // widget management methods ------------------------------------------------
  void addWidget(Skin widget);

  void setWidget(Skin widget);

  void removeWidget(Skin widget);

  void setHeaderWidget(Skin widget);

  void setFooterWidget(Skin widget);

  void setBackWidget(Skin widget);

  /**
   * A LinkedHashMap iterates in insertion order, so the caller's entry order is kept.
   */
  void setData(LinkedHashMap items);

  void setDataSource(DragEventHandler listener);

  void setEventHandler(EventHandler handler);

  void setTitle(String title);

  void setHint(String hintstr);

  View getContentView();

  void setFocus();

  void setPosition(int x, int y);

  void setBounds(int[] bounds);

  void setMargins(int[] margins);

  void setHeight(int h);

  void setIndex(int index);

  void setMode(final int flag);

  int getMode();

  View getView();

  int getSize();

  void scrollTo(int x, int y);

  void smoothScrollTo(int x, int y);

  void onShow();
  void onHide();
  void onResume();
  void cleanup();
  void onDestroy();
}
