/*
 * Each test builds a radio viewer in a new shell, records the state of every change event in
 * order, and counts the events produced by a series of setTrueSelected calls.
 */
package com.privavik.eclipse.hibernate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The JDBC / DataSource switch of the cfg.xml editor: listeners hear each real change once, and
 * not the changes made with ignoreModify.
 */
public class RadioGroupRulesTest {
  private Shell shell;
  private RadioGroupViewer viewer;
  private final List states = new ArrayList();

  @Before
  public void setUp() {
    // Display.getCurrent() is non-null only on the UI thread, where the runner calls the tests.
    shell = new Shell(Display.getCurrent());
    viewer = new RadioGroupViewer(shell, new FormToolkit(shell.getDisplay()), 0);
    viewer.addRadioChangeListener(new IRadioChangeListener() {
      public void radioChanged(RadioChangeEvent event) {
        states.add(Boolean.valueOf(event.state));
      }
    });
  }

  @After
  public void tearDown() {
    shell.dispose();
  }

  @Test
  public void eachChangeIsToldOnce() {
    // This call is expected to fire nothing, so the viewer must start with the true choice
    // selected; the next call fires once, and repeating false fires nothing.
    viewer.setTrueSelected(true);
    viewer.setTrueSelected(false);
    viewer.setTrueSelected(false);
    assertEquals(1, states.size());
    assertEquals(Boolean.FALSE, states.get(0));
    assertFalse(viewer.isTrueSelected());
  }

  @Test
  public void ignoredChangeIsNotTold() {
    // The second argument is ignoreModify: the switch to false is silent, so only the change back
    // to true is recorded.
    viewer.setTrueSelected(false, true);
    viewer.setTrueSelected(true);
    assertEquals(1, states.size());
    assertEquals(Boolean.TRUE, states.get(0));
  }
}
