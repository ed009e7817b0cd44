package com.ralnoro.workspace.visuals.objectselector;

import com.ralnoro.workspace.models.IPublicTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.SimpleObject;

public class ObjectSelectorFilterFactory
{
    /**
     * @param aPublicTypes The array of public type strings that indicates the
     * models that are visible within a tree.
     * @return The dynamically configured filter.
     */
    public static IPublicTypeFilter createTypeFilter( String[] aPublicTypes )
    {
        // The array is kept, not copied, so later changes to it change what the filter accepts.
        return new cPublicTypeFilter( aPublicTypes );
    }

    /**
     * @param aPublicTypes The array of public type strings that indicates the
     * models that are visible within a tree.
     * @return The dynamically configured filter.
     */
    public static ISimpleObjectFilter createObjectFilter( String[] aPublicTypes )
    {
        IPublicTypeFilter typeFilter = new cPublicTypeFilter( aPublicTypes );
        return new cSimpleObjectFilter( typeFilter );
    }

    private static class cPublicTypeFilter implements IPublicTypeFilter
    {
        String[] m_aPublicTypes;

        public
        cPublicTypeFilter( String[] aPublicTypes )
        {
            m_aPublicTypes = aPublicTypes;
        }

        public boolean
        accept( String sPublicType )
        {
            // Linear scan with exact, case-sensitive matching; a null array throws here, and a
            // null entry in it throws too.
            for ( int i = 0; i < m_aPublicTypes.length; i++ )
                if ( m_aPublicTypes[i].equals( sPublicType ) )
                    return true;

            return false;
        }
    }

    private static class cSimpleObjectFilter implements ISimpleObjectFilter
    {
        IPublicTypeFilter m_typeFilter;

        public
        cSimpleObjectFilter( IPublicTypeFilter typeFilter )
        {
            m_typeFilter = typeFilter;
        }

        public boolean
        accept( SimpleObject simpleObject )
        {
            // Judges the object only by its public type string.
            return m_typeFilter.accept( simpleObject.getPublicType() );
        }
    }

    private ObjectSelectorFilterFactory( )
    {
    }
}
