/*
 * Lazily created singleton that builds one IRAPLayer and one DMPLayer and stacks them. The
 * IRAPLayer reads and writes through the DMPLayer, and attachIRAPDataLayer hands the lower
 * transport to the DMPLayer beneath it. getIrapLayer and getDmpLayer return the single instances
 * built here.
 */
package com.ralvivia.hir.irap;

import com.ralvivia.hir.dmp.DMPLayer;

public class IRAPManager
{
    private static IRAPManager m_instance;
    
    private IRAPLayer          m_irapLayer;
    
    private DMPLayer           m_dmpLayer;
    
    
    public static IRAPManager getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new IRAPManager();
        }
        return m_instance;
    }
    
    private IRAPManager()
    {
        // Construct the layers
        m_irapLayer = new IRAPLayer();
        m_dmpLayer = new DMPLayer();
        
        // The IRAP layer reads its data from the DMP layer
        m_irapLayer.setDataLayer(m_dmpLayer);
    }
    
    public IRAPLayer getIrapLayer()
    {
        return m_irapLayer;
    }
    
    /**
     * The transport goes under the DMP layer, not directly under the IRAP layer wired up in the
     * constructor.
     */
    public void attachIRAPDataLayer(IIRAPDataLayer dataLayer)
    {
        if (m_dmpLayer != null)
        {
            m_dmpLayer.setDataLayer(dataLayer);
        }
    }
    
    public DMPLayer getDmpLayer()
    {
        return m_dmpLayer;
    }
}
