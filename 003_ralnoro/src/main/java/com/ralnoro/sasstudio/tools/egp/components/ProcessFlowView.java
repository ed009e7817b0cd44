package com.ralnoro.sasstudio.tools.egp.components;

import java.util.Vector;

/**
 * Zoom, grid and layout settings of a flow view, plus a list of containers.
 */
public class ProcessFlowView {

    private String zoom ="";
    private boolean grid = true;
    private boolean layout = true;
    /**
     * Starts empty, so addContainer works on a new instance.
     */
    private Vector<Container> containers = new Vector<Container>();; 
    
    
    
    
    /**
     * An inner class rather than a static one, so each Container is tied to a ProcessFlowView
     * instance.
     */
    public class Container {
        private String id = "";
        private String backgroundColor = "";
        private String align = "";
        
        public Container (String id, String backgroundColor, String align) {
            this.id = id;
            this.backgroundColor = backgroundColor;
            this.align = align;
        }
        
        /**
         * @return the id
         */
        public String getId() {
            return id;
        }
        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }
        /**
         * @return the backgroundColor
         */
        public String getBackgroundColor() {
            return backgroundColor;
        }
        /**
         * @param backgroundColor the backgroundColor to set
         */
        public void setColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }
        /**
         * @return the align
         */
        public String getAlign() {
            return align;
        }
        /**
         * @param align the align to set
         */
        public void setAlign(String align) {
            this.align = align;
        }
        
      
        
        
        
    }

    /**
     * @return the zoom
     */
    public String getZoom() {
        return zoom;
    }

    /**
     * @param zoom the zoom to set
     */
    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    /**
     * @return the grid
     */
    public boolean isGrid() {
        return grid;
    }

    /**
     * @param grid the grid to set
     */
    public void setGrid(boolean grid) {
        this.grid = grid;
    }

    /**
     * @return the layout
     */
    public boolean isLayout() {
        return layout;
    }

    /**
     * @param layout the layout to set
     */
    public void setLayout(boolean layout) {
        this.layout = layout;
    }

    /**
     * @return the containers
     */
    public Vector<Container> getContainers() {
        return containers;
    }

    /**
     * Adds a new entry on every call with no check for duplicates, so two calls with the same id
     * give two containers.
     */
    public void addContainer(String id, String backgroundColor, String align) {
        Container container = new Container(id, backgroundColor, align);
        containers.add(container);
    }
    
    
}
