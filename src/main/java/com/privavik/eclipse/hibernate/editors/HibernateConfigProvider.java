/*
 * Keeps a Hibernate configuration DOM and a form page in step. inputChanged binds the viewer and
 * document, and resetCachedData scans the property and mapping elements into per-field nodes, a
 * map and a list. The getters read those nodes' text, and the setters update them or create new
 * elements through createElement. createElement places each new element among the session-factory
 * children by the rank that HibernateConfigXMLElementComparable gives it. Nodes passed to doAdapt
 * carry one shared adapter, and their changes post at most one pending refresh of the viewer.
 * _useDriver decides which key set the name, URL and class fields read and write.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.MappingModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.CMDocumentManager;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.CMDocumentManagerListener;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.core.internal.provisional.format.ElementNodeFormatter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HibernateConfigProvider extends LabelProvider implements
		IHibernateConfiguration, IStructuredContentProvider,
		CMDocumentManagerListener {

	/**
	 * Set when a refresh is posted and cleared only by deferredRefresh, so a burst of change
	 * notifications leads to a single pending refresh.
	 */
	public boolean updateQueued = false;

	private final Runnable deferredRefresh = new Runnable() {

		public void run() {
			try {
				if (_viewer != null) _viewer.refresh();
			} finally {
				updateQueued = false;
			}
		}
	};

	/**
	 * Hands every node the same adapter instance, because createAdapter ignores its target.
	 */
	public class ViewerNotifyingAdapterFactory extends
			AbstractAdapterFactory {

		protected ViewerNotifyingAdapter viewerNotifyingAdapter;

		public ViewerNotifyingAdapterFactory() throws ClassNotFoundException {
			super(ViewerNotifyingAdapter.class);
			viewerNotifyingAdapter = new ViewerNotifyingAdapter();
		}

		protected INodeAdapter createAdapter(INodeNotifier target) {
			return viewerNotifyingAdapter;
		}

		/**
		 * Attaches the shared adapter to a notifier node so that its later changes reach
		 * notifyChanged, and returns that adapter. Returns null for null or non-notifier objects,
		 * which means callers may pass anything.
		 */
		protected ViewerNotifyingAdapter doAdapt(Object object) {
			ViewerNotifyingAdapter result = null;
			if (object instanceof INodeNotifier) {
				result = (ViewerNotifyingAdapter) adapt((INodeNotifier) object);
			}
			return result;
		}
	}

	public class ViewerNotifyingAdapter implements INodeAdapter {

		public boolean isAdapterForType(Object type) {
			// Uses the factory's type key, which ties every adapter this factory attaches to that
			// factory.
			return _viewerNotifyingAdapterFactory.isFactoryForType(type);
		}

		public void notifyChanged(INodeNotifier notifier, int type,
				Object changedFeature, Object oldValue, Object newValue,
				int pos) {
			// on these notification types, queue a single refresh of the viewer
			switch (type) {
			case INodeNotifier.CHANGE:
			case INodeNotifier.STRUCTURE_CHANGED:
			case INodeNotifier.CONTENT_CHANGED: {
				// Only element and document nodes trigger a refresh; changes reported on other
				// node types are ignored.
				Node node = (Node) notifier;
				if (node.getNodeType() == Node.ELEMENT_NODE
						|| node.getNodeType() == Node.DOCUMENT_NODE) {
					// For example, ten content changes from one edit post one refresh, because the
					// flag stays set until the queued runnable has run.
					if (!updateQueued) {
						SWTUtil.postOnDisplayQueue(deferredRefresh);
						updateQueued = true;
					}
				}
				break;
			}
			}
		}
	}

	public static String SESSION_FACTORY = "session-factory";
	public static String PROPERTY = "property";
	public static String MAPPING = "mapping";
	public static String NAME = "name";
	public static String RESOURCE = "resource";

	/**
	 * Returned by the public getters when their argument is not a DOM node.
	 */
	public static String ERROR = Messages.HibernateConfigProvider_text_error;

	private ViewerNotifyingAdapterFactory _viewerNotifyingAdapterFactory;

	private HibernateConfigFormPage _viewer;
	private Document _document;

	/**
	 * These are the property elements behind the six connection fields. resetCachedData or the
	 * setters fill them, and each is null while its element is absent.
	 */
	private Node _nameProperty;
	private Node _urlProperty;
	private Node _classProperty;
	private Node _usernameProperty;
	private Node _passwordProperty;
	private Node _dialectProperty;

	/**
	 * Holds the remaining property elements keyed by their name attribute; a later element with
	 * the same name replaces the earlier one. _mappings lists mapping elements in document order.
	 */
	private Map _otherProperties;
	private List _mappings;
	private CMDocumentManager _documentManager;
	/**
	 * When true, the name, URL and class fields use the driver keys; when false, they use the
	 * datasource and JNDI keys.
	 */
	private boolean _useDriver;
	/**
	 * Empty when the project has no Hibernate project; passed to the dialect label and class-name
	 * conversions.
	 */
	private String version;

	public HibernateConfigProvider(IProject project) {
		try {
			_viewerNotifyingAdapterFactory = new ViewerNotifyingAdapterFactory();
		} catch (ClassNotFoundException ex) {
			// Passes the checked exception on unchanged, without a throws clause on the
			// constructor.
			throw rethrow(ex);
		}
		_otherProperties = new HashMap();
		_mappings = new ArrayList();
		_useDriver = true;
		HibernateProject hibernateProject = HibernateCore
				.getHibernateProject(project);
		if (hibernateProject != null)
			version = hibernateProject.getVersion();
		else
			version = "";
	}

	public boolean isUseDriver() {
		// With no document yet this does nothing, because null fails the instanceof check in
		// doAdapt.
		_viewerNotifyingAdapterFactory.doAdapt(_document);
		return _useDriver;
	}

	/**
	 * On an actual change, removes all six connection elements, including username, password and
	 * dialect. It then rescans with updateUseDriver false so the document cannot switch the mode
	 * back; the emptied fields make the next setters create elements under the new keys.
	 */
	public void setUseDriver(boolean useDriver) {
		if (_useDriver != useDriver) {
			_useDriver = useDriver;
			removeProperty(_nameProperty);
			removeProperty(_urlProperty);
			removeProperty(_classProperty);
			removeProperty(_usernameProperty);
			removeProperty(_passwordProperty);
			removeProperty(_dialectProperty);
			resetCachedData(false);
		}
	}

	public String getName() {
		return getPropertyValue(_nameProperty);
	}

	public void setName(String name) {
		// For example, with _useDriver false, setName("x") writes a property element named
		// connection.datasource with text x.
		_nameProperty = setPropertyValue(_nameProperty,
				_useDriver ? "myeclipse.connection.profile"
						: "connection.datasource", name);
	}

	public String getUrl() {
		return getPropertyValue(_urlProperty);
	}

	public void setUrl(String url) {
		_urlProperty = setPropertyValue(_urlProperty, _useDriver ? "connection.url"
				: "jndi.url", url);
	}

	public String getClassName() {
		return getPropertyValue(_classProperty);
	}

	public void setClassName(String className) {
		_classProperty = setPropertyValue(_classProperty, _useDriver ? "connection.driver_class"
				: "jndi.class", className);
	}

	public String getUsername() {
		return getPropertyValue(_usernameProperty);
	}

	public void setUsername(String username) {
		_usernameProperty = setPropertyValue(_usernameProperty,
				"connection.username", username);
	}

	public String getPassword() {
		return getPropertyValue(_passwordProperty);
	}

	public void setPassword(String password) {
		_passwordProperty = setPropertyValue(_passwordProperty,
				"connection.password", password);
	}

	public String getDialect() {
		// The stored value is a dialect class name; it is trimmed and turned into a label for the
		// project's version, and setDialect converts in the other direction before storing.
		return HibernateUtils.getHibernateDialectLabel(Util
				.trimString(getPropertyValue(_dialectProperty)), version);
	}

	public void setDialect(String dialect) {
		dialect = HibernateUtils.getHibernateDialectClassName(dialect, version);
		_dialectProperty = setPropertyValue(_dialectProperty, "dialect",
				dialect);
	}

	public List getMappings() {
		return _mappings;
	}

	public String getMappingFileName(Object mapping) {
		_viewerNotifyingAdapterFactory.doAdapt(mapping);
		return getMappingAsString(mapping);
	}

	public Object createMapping(String resource) {
		return createElement(MAPPING, RESOURCE, resource, null);
	}

	/**
	 * Overwrites the resource attribute, or adds it if it is missing; non-node arguments are
	 * ignored after the adapt call.
	 */
	public void updateMapping(Object mapping, String resource) {
		_viewerNotifyingAdapterFactory.doAdapt(mapping);
		if (!(mapping instanceof Node))
			return;
		Node mappingNode = (Node) mapping;
		Node resNode = mappingNode.getAttributes().getNamedItem(RESOURCE);
		if (resNode != null)
			resNode.setNodeValue(resource);
		else {
			Attr attr = _document.createAttribute(RESOURCE);
			attr.setValue(resource);
			mappingNode.getAttributes().setNamedItem(attr);
		}
	}

	/**
	 * Also removes the whitespace text just before the element so no blank line is left behind,
	 * then reformats the parent. A detached node with no parent is left alone.
	 */
	public void removeMapping(Object mapping) {
		if (mapping instanceof Node) {
			Node mappingNode = (Node) mapping;
			Node sessionFactory = mappingNode.getParentNode();
			if (sessionFactory != null) {
				_viewerNotifyingAdapterFactory.doAdapt(sessionFactory);
				Node precedingText = mappingNode.getPreviousSibling();
				if (MappingModelUtils.isWhitespaceTextNode(precedingText)) {
					sessionFactory.removeChild(precedingText);
				}
				sessionFactory.removeChild(mappingNode);

				formatConfigFile(sessionFactory);
			}

		}
	}

	public Map getProperties() {
		return _otherProperties;
	}

	public String getPropertyKey(Object property) {
		if (property instanceof Node) {
			return getPropertyKey((Node) property);
		}
		return ERROR;
	}

	/**
	 * Returns the name attribute's value, or null when the node is null or lacks that attribute;
	 * non-element nodes have null attributes.
	 */
	private String getPropertyKey(Node property) {
		if (property != null) {
			_viewerNotifyingAdapterFactory.doAdapt(property);
			NamedNodeMap attributes = property.getAttributes();
			if (attributes != null) {
				Node nameAttribute = attributes.getNamedItem(NAME);
				if (nameAttribute != null) {
					return nameAttribute.getNodeValue();
				}
			}
		}
		return null;
	}

	public String getPropertyValue(Object property) {
		if (property instanceof Node) {
			return getPropertyValue((Node) property);
		}
		return ERROR;
	}

	/**
	 * The value is the first child's node value, normally the text; it is null for an empty
	 * element.
	 */
	private String getPropertyValue(Node property) {
		if (property != null) {
			_viewerNotifyingAdapterFactory.doAdapt(property);
			Node value = property.getFirstChild();
			if (value != null) {
				return value.getNodeValue();
			}
		}
		return null;
	}

	/**
	 * Reuses the cached node only if its name matches the key, ignoring case; otherwise it creates
	 * a new element, and the caller stores the returned node in its field.
	 */
	private Node setPropertyValue(Node node, String key, String value) {
		if (node != null && key.equalsIgnoreCase(getPropertyKey(node))) {
			updatePropertyValue(node, value);
		} else {
			node = (Node) createProperty(key, value);
		}
		return node;
	}

	/**
	 * An element with no text child gets one holding the value, so the later check then finds
	 * nothing to change.
	 */
	private void updatePropertyValue(Node node, String value) {
		Node child = node.getFirstChild();
		if (child == null)
			child = node.appendChild(_document.createTextNode(value));

		// Writes only when the value differs, so repeating the same value leaves the node
		// untouched.
		String currentValue = child.getNodeValue();
		if (currentValue == null
				|| !currentValue.equals(value)) {
			child.setNodeValue(value);
		}
	}

	/**
	 * Builds a property element whose name attribute is the key and whose text is the value.
	 */
	public Object createProperty(String key, String value) {
		return createElement(PROPERTY, NAME, key, value);
	}

	public void updateProperty(Object property, String value) {
		if (property instanceof Node) {
			updatePropertyValue((Node) property, value);
		}
	}

	public void removeProperty(Object property) {
		if (property instanceof Node) {
			removeProperty((Node) property);
		}
	}

	private void removeProperty(Node node) {
		if (node == null)
			return;
		Node sessionFactory = node.getParentNode();
		if (sessionFactory != null) {
			_viewerNotifyingAdapterFactory.doAdapt(sessionFactory);
			Node precedingText = node.getPreviousSibling();
			if (MappingModelUtils.isWhitespaceTextNode(precedingText)) {
				sessionFactory.removeChild(precedingText);
			}
			sessionFactory.removeChild(node);

			formatConfigFile(sessionFactory);
		}
	}

	public String getText(Object element) {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Rebuilds every cache from the whole document. Each driver key sets the local flag to true
	 * and each datasource or JNDI key sets it to false, so the last such key in document order
	 * wins: for example, connection.url followed by jndi.class gives false. A property element
	 * without a name is stored under "" in the other-properties map.
	 */
	void resetCachedData(boolean updateUseDriver) {
		if (_document == null)
			return;
		resetProperties();
		// Add all the properties
		boolean useDriver = _useDriver;
		// getElementsByTagName searches the whole document, not only the session-factory element.
		NodeList properties = _document.getElementsByTagName(PROPERTY);
		for (int i = 0; i < properties.getLength(); i++) {
			Node property = properties.item(i);
			Node nameNode = property.getAttributes().getNamedItem(NAME);
			String name = nameNode != null ? nameNode.getNodeValue() : "";
			if ("myeclipse.connection.profile".equalsIgnoreCase(name)) {
				useDriver = true;
				_nameProperty = property;
			} else if ("connection.datasource".equalsIgnoreCase(name)) {
				useDriver = false;
				_nameProperty = property;
			} else if ("connection.driver_class".equalsIgnoreCase(name)) {
				useDriver = true;
				_classProperty = property;
			} else if ("jndi.class".equalsIgnoreCase(name)) {
				useDriver = false;
				_classProperty = property;
			} else if ("connection.url".equalsIgnoreCase(name)) {
				useDriver = true;
				_urlProperty = property;
			} else if ("jndi.url".equalsIgnoreCase(name)) {
				useDriver = false;
				_urlProperty = property;
			} else if ("connection.username".equalsIgnoreCase(name)) {
				_usernameProperty = property;
			} else if ("connection.password".equalsIgnoreCase(name)) {
				_passwordProperty = property;
			} else if ("dialect".equalsIgnoreCase(name)) {
				_dialectProperty = property;
			} else {
				_otherProperties.put(name, property);
			}
			// This is assigned inside the loop, so with no property elements _useDriver keeps its
			// previous value.
			if (updateUseDriver)
				_useDriver = useDriver;
		}

		// Add all the mappings
		NodeList mappings = _document.getElementsByTagName(MAPPING);
		for (int i = 0; i < mappings.getLength(); i++) {
			_mappings.add(mappings.item(i));
		}
	}

	/**
	 * Replaces the collections rather than clearing them, so maps or lists handed out earlier by
	 * getProperties or getMappings keep their old contents.
	 */
	private void resetProperties() {
		_nameProperty = null;
		_urlProperty = null;
		_classProperty = null;
		_passwordProperty = null;
		_usernameProperty = null;
		_dialectProperty = null;
		_mappings = new ArrayList();
		_otherProperties = new HashMap();
	}

	/**
	 * Requires a session-factory element, because item(0) is dereferenced. The new element goes
	 * before the first child ranked after tagName. For example, inserting a property among [text,
	 * property, text, mapping] gives ranks −1−0, 0, −1−0 and 1−0, so it lands at index 3, before
	 * the mapping element. Whitespace text nodes rank −1 and never stop the search.
	 */
	private Node createElement(String tagName, String attrKey, String attrValue,
			String elementValue) {
		// create the element
		Element element = _document.createElement(tagName);
		element.setAttribute(attrKey, attrValue);
		if (elementValue != null) {
			element.appendChild(_document.createTextNode(elementValue));
		}

		// find the insert position among the session factory's children
		Node sessionFactory = _document.getElementsByTagName(SESSION_FACTORY)
				.item(0);
		NodeList children = sessionFactory.getChildNodes();
		HibernateConfigXMLElementComparable elementComparable = new HibernateConfigXMLElementComparable(
				tagName);
		int insertLocation = HibernateConfigXMLElementComparable.NOT_FOUND_VALUE;
		int len = children.getLength();
		for (int i = 0; i < len; i++) {
			if (elementComparable.compareTo(children.item(i).getNodeName()) > 0) {
				insertLocation = i;
				break;
			}
		}
		// Falls back to appending when no child outranks the new element; item(length) returns
		// null, and insertBefore with null appends.
		if (insertLocation == HibernateConfigXMLElementComparable.NOT_FOUND_VALUE)
			insertLocation = children.getLength();
		List nodes = new ArrayList(1);
		nodes.add(element);
		// insert through the viewer's action manager when a viewer is present
		if (_viewer != null) {
			_viewer
					.getActionManager()
					.insertNodesAtIndex(sessionFactory, nodes, insertLocation);
		} else {
			// insert the node before the first later-ranked child, or at the end
			sessionFactory.insertBefore(element, children.item(insertLocation));
		}

		// Re-indents the session-factory subtree, then attaches the adapter so later edits to the
		// new element refresh the viewer.
		formatConfigFile(sessionFactory);
		_viewerNotifyingAdapterFactory.doAdapt(element);
		return element;
	}

	private void formatConfigFile(Node sessionFactory) {

		ElementNodeFormatter elementFormatter = new ElementNodeFormatter();
		elementFormatter.format(sessionFactory);
	}

	private String getMappingAsString(Object mapping) {
		if (mapping instanceof Node) {
			Node resourceNode = ((Node) mapping).getAttributes().getNamedItem(
					RESOURCE);
			if (resourceNode != null) {
				return resourceNode.getNodeValue();
			}
		}
		return ERROR;
	}

	/**
	 * These listener callbacks are empty; the provider only registers with and unregisters from
	 * the document manager.
	 */
	public void propertyChanged(CMDocumentManager documentManager,
			String propertyName) {
	}

	public void cacheCleared(CMDocumentCache documentCache) {
	}

	public void cacheUpdated(CMDocumentCache documentCache,
			String documentType, int oldStatus, int newStatus,
			CMDocument document) {
	}

	/**
	 * The viewer must be a HibernateConfigFormPage and the input must be a Document or null.
	 * Rescanning with updateUseDriver true lets the document decide the mode. The listener then
	 * moves from the old document's manager to the new one, with asynchronous loading enabled.
	 * With null input, resetCachedData returns before clearing anything.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this._viewer = (HibernateConfigFormPage) viewer;
		_document = (Document) newInput;
		resetCachedData(true);

		if (oldInput != null) {
			ModelQuery modelQuery = ModelQueryUtil
					.getModelQuery((Document) oldInput);
			if (modelQuery != null) {
				_documentManager = modelQuery.getCMDocumentManager();
				if (_documentManager != null) {
					_documentManager.removeListener(this);
				}
			}
		}

		if (newInput != null) {
			ModelQuery modelQuery = ModelQueryUtil
					.getModelQuery((Document) newInput);
			if (modelQuery != null) {
				_documentManager = modelQuery.getCMDocumentManager();
				if (_documentManager != null) {
					_documentManager
							.setPropertyEnabled("asyncLoad", true);
					_documentManager.addListener(this);
				}
			}
		}
	}

	public Object[] getElements(Object inputElement) {
		// getElements always returns null.
		return null;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
