/*
 * Shows a Hibernate configuration XML document as a form page with connection details, properties
 * and mappings sections, acting as the design viewer of a multi-page XML editor. setProject must
 * come before createPartControl, which builds the config provider from the project and lays out
 * the sections. setDocument or setModel then attaches a listener to the XML model and makes its
 * DOM document the viewer input. Model change events funnel into refresh, which resets the
 * provider's cached data and marks every section stale, handing off to a timer while the form is
 * hidden.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.ConnectionDetailsPart;
import com.privavik.eclipse.hibernate.ui.MappingsSectionPart;
import com.privavik.eclipse.hibernate.ui.PropertiesSectionPart;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IModelStateListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.ui.internal.contentoutline.XMLNodeActionManager;
import org.eclipse.wst.xml.ui.internal.tabletree.IDesignViewer;

public class HibernateConfigFormPage extends ContentViewer implements IDesignViewer
{
    private IProject _project;
    /**
     * True between the model's about-to-change and changed events, so both refresh methods do
     * nothing while an edit is half applied.
     */
    private boolean _ignoreRefresh;
    private Composite _parent;
    private ManagedForm _managedForm;
    private IStructuredModel _model;

    /**
     * Reacts only to the about-to-change and changed notifications; the other model events are
     * ignored.
     */
    class ModelStateListener implements IModelStateListener
    {
        public void modelAboutToBeReinitialized(IStructuredModel structuredModel)
        {
        }

        public void modelReinitialized(IStructuredModel structuredModel)
        {

        }

        public void modelAboutToBeChanged(IStructuredModel structuredModel)
        {
            _ignoreRefresh = true;
        }

        public void modelChanged(IStructuredModel structuredModel)
        {
            _ignoreRefresh = false;
            if (!refreshQueued)
            {
                // refreshQueued coalesces a burst of change events into one posted refresh; the
                // runnable clears the flag before refreshing, so changes arriving after that point
                // queue a new refresh.
                SWTUtil.postOnDisplayQueue(new Runnable()
                {
                    public void run()
                    {
                        refreshQueued = false;
                        HibernateConfigFormPage.this.refresh();
                    }
                });
                refreshQueued = true;
            }
        }

        private boolean refreshQueued = false;

        public void modelDirtyStateChanged(IStructuredModel structuredModel, boolean isDirty)
        {
        }

        public void modelResourceDeleted(IStructuredModel structuredModel)
        {
        }

        public void modelResourceMoved(IStructuredModel oldModel, IStructuredModel newModel)
        {
        }
    }

    // Defers repeated refreshes of the same object and runs them later on the display timer.
    class DelayedRefreshTimer implements Runnable
    {

        /**
         * Delay in milliseconds before a deferred refresh runs.
         */
        private final int _delta = 2000;
        protected Object _objectPendingRefresh;
        protected ISelection _pendingSelection;
        /**
         * Object passed to the previous refresh call; a repeat of the same object is what causes
         * deferral.
         */
        protected Object _prevObject;
        protected HibernateConfigFormPage _viewer;

        public DelayedRefreshTimer(HibernateConfigFormPage viewer)
        {
            _viewer = viewer;
        }

        public boolean isRefreshPending()
        {
            if (_objectPendingRefresh != null)
            {
                return true;
            }
            return false;
        }

        /**
         * A new object is refreshed at once, after flushing any pending one; a repeated object is
         * deferred. Example: refresh(A) with no previous object runs doRefresh(A); a second
         * refresh(A) stores A and schedules run in 2000 ms; a following refresh(B) runs
         * doRefresh(A), clears the pending object, then runs doRefresh(B).
         */
        public void refresh(Object object)
        {
            if (_prevObject == object)
            {
                _objectPendingRefresh = object;
                getDisplay().timerExec(_delta, this);
            } else
            {
                if (_objectPendingRefresh != null)
                {
                    _viewer.doRefresh(_objectPendingRefresh);
                    _objectPendingRefresh = null;
                }
                _viewer.doRefresh(object);
            }
            _prevObject = object;
        }

        private Display getDisplay()
        {
            return PlatformUI.getWorkbench().getDisplay();
        }

        /**
         * Skips the work if a flush already cleared the pending object or the control is gone. It
         * clears _prevObject so that the next refresh of any object runs immediately.
         */
        public void run()
        {
            if (_objectPendingRefresh != null && !_viewer.getControl().isDisposed())
            {
                _viewer.doRefresh(_objectPendingRefresh);
                if (_pendingSelection != null)
                {
                    _viewer.setSelection(_pendingSelection, true);
                    _pendingSelection = null;
                }
                _objectPendingRefresh = null;
                _prevObject = null;
            }
        }

        /**
         * The selection is kept until a run finds a pending object, then passed to the viewer's
         * setSelection after that refresh.
         */
        public void setSelection(ISelection selection)
        {
            _pendingSelection = selection;
        }
    }

    private IModelStateListener _modelListener;
    private HibernateConfigProvider _configProvider;
    private XMLNodeActionManager _actionManager;
    private DelayedRefreshTimer _timer;
    private ConnectionDetailsPart _connectionSection;
    private MappingsSectionPart _mappingsSection;
    private PropertiesSectionPart _propertiesSection;

    public HibernateConfigFormPage()
    {
        _modelListener = new ModelStateListener();
        _timer = new DelayedRefreshTimer(this);
    }

    public IManagedForm getManagedForm()
    {
        return _managedForm;
    }

    public ScrolledForm getForm()
    {
        return _managedForm.getForm();
    }

    public FormToolkit getToolkit()
    {
        return _managedForm.getToolkit();
    }

    /**
     * Needs setProject first, because the provider is built from _project and the title looks up
     * the project. initialize runs last, after every part has been added to the managed form.
     */
    public void createPartControl(Composite parent)
    {
        _parent = parent;
        _managedForm = new ManagedForm(_parent);
        _configProvider = new HibernateConfigProvider(_project);
        setContentProvider(_configProvider);
        setLabelProvider(_configProvider);
        getForm().setText(getTitle());
        setFormLayout();
        createConnectionDetailsSection();
        createPropertiesAndMappingsSections();
        _managedForm.initialize();
    }

    /**
     * Two equal-width columns: the connection section fills the first, and the properties and
     * mappings container fills the second.
     */
    private void setFormLayout()
    {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = true;
        getForm().getBody().setLayout(layout);
    }

    private void createConnectionDetailsSection()
    {
        _connectionSection = new ConnectionDetailsPart(this, getForm().getBody());
        _managedForm.addPart(_connectionSection);
    }

    /**
     * A single-column container with no vertical margin stacks properties above mappings and fills
     * the second column.
     */
    private void createPropertiesAndMappingsSections()
    {
        Composite container = getToolkit().createComposite(getForm().getBody());
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        createPropertiesSection(container);
        createMappingsSection(container);
    }

    private void createPropertiesSection(Composite container)
    {
        _propertiesSection = new PropertiesSectionPart(this, container);
        _managedForm.addPart(_propertiesSection);
    }

    private void createMappingsSection(Composite container)
    {
        _mappingsSection = new MappingsSectionPart(this, container);
        _managedForm.addPart(_mappingsSection);
    }

    public Control getControl()
    {
        return getForm();
    }

    public void setFocus()
    {
        getForm().setFocus();
    }

    public void dispose()
    {
        getForm().dispose();
        _managedForm.dispose();
    }

    /**
     * Forwards to the managed form, which commits its parts; onSave tells them whether this
     * happens as part of a save.
     */
    public void commit(boolean onSave)
    {
        _managedForm.commit(onSave);
    }

    public void setProject(IProject project)
    {
        _project = project;
    }

    public IProject getProject()
    {
        return _project;
    }

    /**
     * The message is formatted with the major Hibernate version string of the project's
     * HibernateProject.
     */
    public String getTitle()
    {
        HibernateProject hp = HibernateCore.getHibernateProject(getProject());
        return MessageFormat.format(Messages.HibernateConfigFormPage_editor_title, HibernateCore.getHibernateMajorVersionString(hp));
    }

    /**
     * Takes a read reference on the model already managed for the document and releases it in
     * finally, even if setModel throws. If no model exists, null is passed on, which detaches the
     * listener without changing the input.
     */
    public void setDocument(IDocument document)
    {
        IStructuredModel model = ModelManagerImpl.getInstance().getExistingModelForRead(document);
        try
        {
            setModel(model);
        } finally
        {
            if (model != null)
            {
                model.releaseFromRead();
            }
        }
    }

    /**
     * The listener is removed from the old model first, so its events stop triggering refreshes.
     * Only an IDOMModel gets the listener and becomes input; any other model still replaces
     * _model.
     */
    public void setModel(IStructuredModel model)
    {
        if (_model != null)
        {
            _model.removeModelStateListener(_modelListener);
        }
        _model = model;
        Object newInput = null;
        if (_model != null && (_model instanceof IDOMModel))
        {
            _model.addModelStateListener(_modelListener);
            newInput = ((IDOMModel) _model).getDocument();
            setInput(newInput);
        }
        // The action manager is rebuilt on every call, even when the model is null or not an IDOM
        // model.
        _actionManager = new XMLNodeActionManager(_model, this);
    }

    public ISelectionProvider getSelectionProvider()
    {
        return this;
    }

    /**
     * The page is its own selection provider but always reports no selection.
     */
    public ISelection getSelection()
    {
        return null;
    }

    /**
     * Does nothing before createPartControl, when _configProvider is null, or while a model change
     * is in progress. Otherwise it resets the provider cache with true and refreshes the current
     * input.
     */
    public void refresh()
    {
        if (!_ignoreRefresh && _configProvider != null && !getControl().isDisposed())
        {
            _configProvider.resetCachedData(true);
            refresh(getInput());
            Rectangle bounds = getForm().getBounds();
            // The whole client area of the form is repainted, with the children flag false. update
            // then paints it at once instead of waiting for the event loop.
            getForm().redraw(0, 0, bounds.width, bounds.height, false);
            getForm().update();
        }
    }

    /**
     * A null object is ignored. A visible form refreshes directly; a hidden one goes through the
     * timer, which may defer repeats of the same object.
     */
    public void refresh(Object object)
    {
        if (!_ignoreRefresh && _configProvider != null && !getControl().isDisposed() && _timer != null && object != null)
        {
            if (getForm().isVisible())
            {
                doRefresh(object);
            } else
            {
                _timer.refresh(object);
            }
        }
    }

    /**
     * Uses resetCachedData(false) rather than the true passed in refresh. Sections are always
     * marked stale, so a later managed-form refresh picks them up, but that refresh only runs now
     * if the control is visible.
     */
    private void doRefresh(Object toRefresh)
    {
        _configProvider.resetCachedData(false);
        _connectionSection.markStale();
        _mappingsSection.markStale();
        _propertiesSection.markStale();
        if (getControl().isVisible())
        {
            _managedForm.refresh();
        }
    }

    public void setSelection(ISelection selection, boolean reveal)
    {
    }

    /**
     * The managed form's input is the config provider rather than the DOM document, so the parts
     * read the configuration through the provider.
     */
    protected void inputChanged(Object input, Object oldInput)
    {
        super.inputChanged(input, oldInput);
        _managedForm.setInput(_configProvider);
    }

    public XMLNodeActionManager getActionManager()
    {
        return _actionManager;
    }

    /**
     * Records whether the not-a-Hibernate-project warning was shown; this class only stores it for
     * callers.
     */
    private boolean notHProjectWarningShown;

    public boolean notHProjectWarningShown()
    {
        return notHProjectWarningShown;
    }

    public void setNotHProjectWarningShown(boolean notHProjectWarningShown)
    {
        this.notHProjectWarningShown = notHProjectWarningShown;
    }
}
