package com.ralnoro.ep.sascoder.rest.representations;

import java.util.List;

/**
 * Defines the wrapper used for requesting and returning perspectives
 *
 * @param <T> the perspective type
 */
public class PerspectiveWrapper<T>
{
   /**
    * Null when built with the no-argument constructor.
    */
   private List<T> perspectives;

   public PerspectiveWrapper() {}

   public PerspectiveWrapper(List<T> perspectives)
   {
      this.perspectives = perspectives;
   }

   public List<T> getPerspectives()
   {
      return perspectives;
   }

   public void setPerspectives(List<T> perspectives)
   {
      this.perspectives = perspectives;
   }
}
