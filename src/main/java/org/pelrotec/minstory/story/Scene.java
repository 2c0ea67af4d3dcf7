/*
 * Keeps a scene's elements, identified by the scene's non-empty ID, and stacks them by their Z
 * values. Adding, moving and removing elements renumber Z so it runs 0 to n-1, by re-creating
 * shifted elements through createElement. The backing list itself is left unordered and is sorted
 * with ElementZCoordinateComparator wherever position matters. Each added, removed or re-created
 * element is reported to StoryTreeObservers through one helper, as a StoryPath of scene ID and
 * element ID. Equality, hashing and ordering use only the ID.
 */
package org.pelrotec.minstory.story;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.pelrotec.minstory.util.StoryTreeObservable;
import org.pelrotec.minstory.util.StoryTreeObservableHelper;
import org.pelrotec.minstory.util.StoryTreeObserver;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Scene implements Comparable, ContainsID, GetID, StoryTree<Element>, StoryTreeObservable, ToXML{

    /**
     * Relative directions add their value to the element's current Z, while absolute ones give a
     * target Z. The target is then clamped to 0 through size-1, so TOP's MAX_VALUE ends up as the
     * highest Z and BOTTOM as 0.
     */
    public enum ElementMoveDirection{
        UP(true,1), DOWN(true,-1), TOP(false,Integer.MAX_VALUE), BOTTOM(false,0);

        private boolean relative;
        private int newPosition;

        ElementMoveDirection(boolean relative, int newPosition){
            this.relative = relative;
            this.newPosition = newPosition;
        }

        public int getNewPosition() {
            return newPosition;
        }

        public boolean getRelative() {
            return relative;
        }
    }

    public Scene(String ID)
    {
        Objects.requireNonNull(ID, "Scene ID can not be null");
        if(ID.equals(""))
        {
            throw new IllegalArgumentException("Scene ID can not be \"\"");
        }
        // A copy of the ID is stored; null and empty IDs have already been rejected above.
        this.ID = new String(ID);
        elementList = new ArrayList<Element>();
    }

    public Scene(String ID, Collection<? extends Element> elements)
    {
        this(ID);
        Objects.requireNonNull(elements, "Scene elements can not be null");
        // Elements are taken as given, keeping their existing Z values, with no renumbering and no
        // child-added notifications.
        elementList.addAll(elements);
    }

    /**
     * The new scene gets the same element objects in its own list and starts with no observers.
     * The constructor's null and empty ID checks apply to newID.
     */
    public Scene createRenamedScene(String newID)
    {
        Objects.requireNonNull(newID, "The new ID cannot be null!");
        return new Scene(newID, elementList);
    }

    /**
     * Adds an element to a scene. Added elements will be last in the order.
     * @param element the element to be added. Must be non-null.
     */
    public boolean addElement(Element element)
    {
        Objects.requireNonNull(element,"ELEMENT CANNOT BE NULL");

        // An element already present by equals returns false and sends no notification.
        if(elementList.contains(element))
        {
            return false;
        }

        // The element is re-created with Z equal to the current count, so it lands above all
        // others; a third element added to a two-element scene gets Z 2. The re-created element is
        // the one stored and reported, not the argument.
        element = element.createElement(getChildCount());
        boolean result = elementList.add(element);
        if(result)
        {
            storyTreeObservableHelper.notifyChildAdded(new StoryPath(getID(),element.getID()));
        }
        return result;
    }

    public void moveElement(Element element, ElementMoveDirection direction){
        moveElement(element,direction.getRelative(),direction.getNewPosition());
    }

    private void moveElement(Element element, boolean relative, int newPosition)
    {
        Objects.requireNonNull(element,"ELEMENT CANNOT BE NULL");
        if(!elementList.contains(element))
        {
            throw new IllegalArgumentException("The element \"" + element.toString() + "\" does not exist!");
        }
        // Sorting by Z first lets the steps below treat Z values as positions 0 to size-1.
        elementList.sort(new ElementZCoordinateComparator());

        final int oldPosition = elementList.get(elementList.indexOf(element)).getZ();

        if(relative)
        {
            // For an element at Z 1, UP gives 2 and DOWN gives 0.
            newPosition += oldPosition;
        }

        if(newPosition < 0)
        {
            newPosition = 0;
        }

        // The clamp uses the size while the moved element is still in the list, so the highest
        // reachable Z is size-1.
        if(newPosition > elementList.size() - 1)
        {
            newPosition = elementList.size() -1;
        }

        int modifier;
        // Moving to a lower Z pushes the elements in between up by one, and moving to a higher Z
        // pulls them down by one.
        if(oldPosition > newPosition)
        {
            modifier = +1;
        }
        else {
            modifier = -1;
        }

        // The moved element is removed before filtering so it is not shifted along with the
        // others.
        elementList.remove(element);

        final int min = Math.min(oldPosition,newPosition);
        final int max = Math.max(oldPosition,newPosition);

        // Example with Z values 0,1,2,3, moving Z 1 to TOP: the target clamps to 3 and the
        // modifier is -1. The elements at Z 2 and 3, which fall in range 1 to 3, become 1 and 2,
        // and the moved element becomes 3.
        List<Element> changedElements = elementList.stream()
                //filter for the elements that must be changed
                .filter(other -> (min <= other.getZ() && other.getZ()<=max))
                //update the z coordinates
                .map(other -> other.createElement(other.getZ() + modifier))
                .collect(Collectors.toList());

        //swap old elements for updated ones
        changedElements.stream()
                .forEach(other-> elementList.remove(other));

        // The moved element joins the re-created ones, so all of them are re-added and reported
        // together.
        changedElements.add(element.createElement(newPosition));
        changedElements.stream()
                .forEach(other->{
                    elementList.add(other);
                    // Each re-added element is reported as swapped at its own path with its own
                    // ID.
                    storyTreeObservableHelper.notifyChildSwapped(new StoryPath(getID(), other.getID()), other.getID());
                });
    }

    /**
     * Returns true while the element's Z is below size-1. It does not sort; it reads Z straight
     * from the stored equal element, and an unknown element throws.
     */
    public boolean canMoveElementUp(Element element)
    {
        Objects.requireNonNull(element,"ELEMENT CANNOT BE NULL");
        if(!elementList.contains(element))
        {
            throw new IllegalArgumentException("The element \"" + element.toString() + "\" does not exist!");
        }

        return elementList.get(elementList.indexOf(element)).getZ() < elementList.size() - 1;
    }

    /**
     * Returns true while the element's Z is above 0; an unknown element throws.
     */
    public boolean canMoveElementDown(Element element)
    {
        Objects.requireNonNull(element,"ELEMENT CANNOT BE NULL");
        if(!elementList.contains(element))
        {
            throw new IllegalArgumentException("The element \"" + element.toString() + "\" does not exist!");
        }
        return elementList.get(elementList.indexOf(element)).getZ() > 0;
    }

    public boolean removeElement(Element element)
    {
        Objects.requireNonNull(element,"ELEMENT CANNOT BE NULL");
        // Sorting first makes the removed element's index mark where the higher-Z elements begin.
        elementList.sort(new ElementZCoordinateComparator());

        if(elementList.isEmpty())
        {
            return false;
        }

        final int indexOf = elementList.indexOf(element);

        // For an absent element, indexOf gives -1 and remove returns false, so no renumbering and
        // no notification happen.
        boolean result = elementList.remove(element);
        if(result) {

            // After the removal, the entries from the old index onward are the higher-Z elements,
            // and each is re-created one lower; removing Z 1 from 0,1,2,3 turns 2 and 3 into 1 and
            // 2. The loop iterates a copy because it removes from the list that backs subList.
            new ArrayList<Element>(elementList.subList(indexOf,elementList.size()))
                    .stream()
                    .forEach(other->{
                        elementList.remove(other);
                        elementList.add(other.createElement(other.getZ() -1));
                    });

            storyTreeObservableHelper.notifyChildRemoved(new StoryPath(getID(),element.getID()));
        }
        return result;
    }

    public boolean swapElements(Element existingElement, Element newElement)
    {
        Objects.requireNonNull(existingElement,"EXISTINGELEMENT CANNOT BE NULL");
        Objects.requireNonNull(newElement,"NEWELEMENT CANNOT BE NULL");

        // The replacement must carry the same Z as the element it replaces, so the Z sequence
        // stays unchanged; otherwise the method returns false.
        if(!elementList.contains(existingElement) || existingElement.getZ() != newElement.getZ())
        {
            return false;
        }

        if(!elementList.remove(existingElement))
        {
            return false;
        }

        // The new element is appended at the end of the list, and Z order is restored only where a
        // method sorts.
        boolean added = elementList.add(newElement);
        if(added) {
            // Observers receive the old element's path together with the new element's ID.
            storyTreeObservableHelper.notifyChildSwapped(new StoryPath(getID(), existingElement.getID()), newElement.getID());
        }
        return added;
    }

    public void removeAllElements()
    {
        // The copy lets the list be cleared before any notification, so observers already see an
        // empty scene and get one removal per former element.
        List<Element> changedElements = new ArrayList<Element>();
        changedElements.addAll(elementList);
        elementList.clear();

        changedElements.forEach(e ->
        {
            storyTreeObservableHelper.notifyChildRemoved(new StoryPath(getID(),e.getID()));
        });
    }

    @Override
    public String getID()
    {
        // Returns a copy of the stored ID.
        return new String(ID);
    }

    public Iterator<Element> getElementIterator()
    {
        // Iterates a sorted copy, lowest Z first, so removing through the iterator leaves the
        // scene unchanged.
        ArrayList<Element> elementListCopy = new ArrayList<Element>(elementList);
        elementListCopy.sort(new ElementZCoordinateComparator());
        return elementListCopy.iterator();
    }

    public Optional<Element> getElement(String ID)
    {
        Objects.requireNonNull(ID,"ID CANNOT BE NULL");
        // Returns the first matching element in list order, not in Z order.
        for(Element e : elementList)
        {
            if(e.getID().equals(ID))
            {
                return Optional.of(e);
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString()
    {
        return getID();
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof Scene))
        {
            return false;
        }
        Scene scene = (Scene)obj;
        // Elements are ignored here and in hashCode, so scenes with the same ID are equal whatever
        // they contain.
        return getID().equals(scene.getID());
    }

    @Override
    public int hashCode()
    {
        return getID().hashCode();
    }

    @Override
    public Node toXML(Document document) {
        // Elements are written in the current list order, which can differ from Z order after
        // moves, removals or swaps.
        org.w3c.dom.Element scene = document.createElement("scene");
        scene.setAttribute("id",getID());

        for(Element e : elementList)
        {
            scene.appendChild(e.toXML(document));
        }

        return scene;
    }

    @Override
    public boolean containsID(String ID) {
        if(ID == null)
        {
            // A null ID throws NullPointerException explicitly rather than simply failing to
            // match.
            throw new NullPointerException("ID CANNOT BE NULL");
        }
        if(this.ID.equals(ID))
        {
            return true;
        }

        for(Element e : elementList)
        {
            if(e.getID().equals(ID))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(Object o) {
        if(!(o instanceof Scene))
        {
            // Any object that is not a Scene throws ClassCastException.
            throw new ClassCastException();
        }

        Scene scene = (Scene)o;
        // The comparison ignores case, so "Intro" and "intro" compare as 0 even though equals
        // tells them apart.
        return getID().compareToIgnoreCase(scene.getID());
    }

    @Override
    public int getChildCount() {
        return elementList.size();
    }

    @Override
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    @Override
    public List<Element> getChildren() {
        // Returns a new list, so changing it leaves the scene's elements untouched.
        return new ArrayList<>(elementList);
    }

    private ArrayList<Element> elementList;
    private String ID;

    /**
     * Each scene gets its own helper, so observers stay attached to one instance and are not
     * carried over by createRenamedScene.
     */
    private StoryTreeObservableHelper storyTreeObservableHelper = new StoryTreeObservableHelper();

    @Override
    public void removeAllStoryTreeObservers()
    {
        storyTreeObservableHelper.removeAllStoryTreeObservers();
    }

    @Override
    public boolean removeStoryTreeObserver(StoryTreeObserver storyTreeObserver)
    {
        return storyTreeObservableHelper.removeStoryTreeObserver(storyTreeObserver);
    }

    @Override
    public void addStoryTreeObserver(StoryTreeObserver storyTreeObserver)
    {
        storyTreeObservableHelper.addStoryTreeObserver(storyTreeObserver);
    }
}
