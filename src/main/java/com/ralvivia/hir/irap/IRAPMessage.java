/*
 * Holds one IRAP message as a JSON map plus an optional binary payload, where the command is the
 * first key of the map. Messages are built from a map, from a command name and its payload, or
 * from raw JSON bytes as IRAPLayer's parser does. The ack delegate is read by IRAPLayer's out
 * thread when writing, and the IRAPLayer reference is set by its in thread before dispatch.
 */
package com.ralvivia.hir.irap;

import com.ralvivia.hir.dmp.IAckDelegate;
import com.ralvivia.utils.HIRLog;
import com.ralvivia.utils.JSONHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IRAPMessage
{
    private Map<String, Object> m_json;
    
    private byte[]              m_binary;
    
    /**
     * Set only by the constructors; setJson does not change it.
     */
    private String              m_command;
    
    private IAckDelegate        m_ackDelegate = null;
    
    private IRAPLayer           m_irapLayer;
    
    
    public IRAPMessage(Map<String, Object> json, byte[] binary)
    {
        m_json = json;
        m_binary = binary;
        
        if (m_json != null)
        {
            Set<String> keySet = m_json.keySet();
            
            // The map must not be empty, since next() throws on an empty key set; with several
            // keys the command is whichever key the map iterates first.
            m_command = keySet.iterator().next();
        }
    }
    
    public IRAPMessage(String command, Map<String, Object> jsonPayload, byte[] binary)
    {
        m_command = command;
        // The payload is wrapped under the command key, so { "play": payload } gives command
        // "play" and the command is the only key.
        m_json = new LinkedHashMap<String, Object>();
        m_binary = binary;
        
        m_json.put(command, jsonPayload);
    }
    
    public IRAPMessage(byte[] json, byte[] binary)
    {
        if (json != null)
        {
            try
            {
                // If parsing fails the error is logged and json and command stay null while binary
                // is still stored; bytes of "{}" give an empty map whose next() throws, leaving
                // json empty and command null.
                m_json = JSONHelper.Mapper.readValue(json, Map.class);
                
                if (m_json != null)
                {
                    Set<String> keySet = m_json.keySet();
                    
                    m_command = keySet.iterator().next();
                    
                }
            }
            catch (Exception e)
            {
                HIRLog.error("IRAPMessage", e.toString());
            }
        }
        
        // Stored by reference, so the parser's array becomes the message's binary payload.
        m_binary = binary;
    }
    
    public Map<String, Object> getJson()
    {
        return m_json;
    }
    
    public void setJson(Map<String, Object> json)
    {
        m_json = json;
    }
    
    public byte[] getBinary()
    {
        return m_binary;
    }
    
    public void setBinary(byte[] binary)
    {
        m_binary = binary;
    }
    
    @Override
    public String toString()
    {
        // Shows the JSON text, then the binary length on its own line; "Empty Message" appears
        // only when both parts are null.
        StringBuilder msgString = new StringBuilder();
        
        if (m_json != null)
        {
            try
            {
                msgString.append(JSONHelper.Mapper.writeValueAsString(m_json));
            }
            catch (Exception e)
            {
                HIRLog.error("IRAPMessage", e.toString());
            }
        }
        
        if (m_binary != null)
        {
            msgString.append("\nBinary Payload Length: ");
            msgString.append(m_binary.length);
        }
        
        if ((m_json == null) && (m_binary == null))
        {
            msgString.append("Empty Message");
        }
        
        return msgString.toString();
    }
    
    public String getCommand()
    {
        return m_command;
    }
    
    public void setIrapLayer(IRAPLayer irapLayer)
    {
        m_irapLayer = irapLayer;
    }
    
    public IRAPLayer getIrapLayer()
    {
        return m_irapLayer;
    }
    
    public void setAckDelegate(IAckDelegate ackDelegate)
    {
        m_ackDelegate = ackDelegate;
    }
    
    public IAckDelegate getAckDelegate()
    {
        return m_ackDelegate;
    }
}
